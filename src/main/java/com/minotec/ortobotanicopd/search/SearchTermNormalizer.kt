package com.minotec.ortobotanicopd.search

class SearchTermNormalizer (
    private val stopWords: Collection<String>
) {
    fun normalize(rawInput: String) : String {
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
