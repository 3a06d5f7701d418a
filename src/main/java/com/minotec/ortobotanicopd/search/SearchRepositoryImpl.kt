package com.minotec.ortobotanicopd.search

/**
 * Matching is case-sensitive, and an empty keyword list always matches.
 */
private fun String.containsAllWords(keywords: List<String>) = keywords.all { contains(it) }

/**
 * Wall-clock milliseconds since the epoch.
 */
internal fun now() = System.currentTimeMillis()
