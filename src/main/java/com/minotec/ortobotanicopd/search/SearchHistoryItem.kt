/*
 * A search term paired with the time it was recorded.
 */
package com.minotec.ortobotanicopd.search

internal data class SearchHistoryItem(
        val searchTerm: String,
        val timestamp: Long
)
