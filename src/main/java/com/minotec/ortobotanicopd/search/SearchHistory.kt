package com.minotec.ortobotanicopd.search

/**
 * Items are kept in insertion order, so index 0 is the oldest.
 */
internal data class SearchHistory(
    val items: MutableList<SearchHistoryItem> = mutableListOf()
) {

    /**
     * Adds search term to the search history.
     *
     * This method ensures that the maximum number of items is 3, and that only one item
     * with that term can be in the history.
     */
    fun add(searchTerm: String) {
        // If an equal item doesn't yet exist, insert it.
        items.firstOrNull { it.searchTerm == searchTerm } ?: run {
            // An existing term is neither moved to the end nor given a new timestamp.
            items.add(SearchHistoryItem(searchTerm, now()))
        }
        // Remove the oldest item if the history size is more than the maximum allowed.
        if (items.size > 3) {
            // Each call adds at most one item, so one removal restores the limit of 3.
            items.removeAt(0)
        }
    }

    fun remove(searchTerm: String) {
        val index = items.indexOfFirst { it.searchTerm == searchTerm }
        if (index >= 0) {
            items.removeAt(index)
        }
    }
}
