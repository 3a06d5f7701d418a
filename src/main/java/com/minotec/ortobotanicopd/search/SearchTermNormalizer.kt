/*
 * Turns raw query text into lowercase, quote-free, de-duplicated words without stop words.
 */
package com.minotec.ortobotanicopd.search

class SearchTermNormalizer (
    private val stopWords: Collection<String>
) {
    fun normalize(rawInput: String) : String {
        // Stop words are matched after lowercasing, so only lowercase entries filter anything;
        // double spaces leave an empty term, so "a  b" stays "a  b".
        val cleanedTerms =
                rawInput.trim()
                .lowercase()
                .split(" ")
                .map { it.replace("\"","").trim() }
                .distinct()
                .filterNot { stopWords.contains(it) }

        return cleanedTerms.joinToString(" ")

    }
}

private infix fun String.removeWords(toBeRemoved: Array<String>): String {
    var input = this
    toBeRemoved.forEach { input = input.replace(it, "") }
    return input
}
