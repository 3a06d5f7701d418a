package com.minotec.ortobotanicopd.search

/**
 * An SearchRepository provides access to the search history and to the search engine.
 *
 * It exposes functions to add and remove items to and from the history, and one function to
 * search for the input term. It abstracts how the history is persisted, and how the search engine
 * works.
 */
interface SearchRepository {
    fun getSearchHistory(): List<String>
    /**
     * Suspends, so callers need a coroutine. A term search calls it twice, once with the raw input
     * and once normalized.
     */
    suspend fun executeSearch(searchTerm: String): List<SearchResultItemModel>
    fun addItemToSearchHistory(item: String)
    fun removeItemFromSearchHistory(item: String)
}
