/*
 * Coordinates the search screen. It takes terms from the view, records them in history, runs term
 * searches through the repository and code searches through the application, and keeps the last
 * results and the active filter. A view attaches with takeView and detaches with dropView, and
 * every callback goes through view?., so calls made while detached are skipped. A term search
 * stores its results in currentResults, then preselects the first non-empty type in the order
 * piante, tappe, percorsi.
 */
package com.minotec.ortobotanicopd.search

import android.support.annotation.VisibleForTesting

import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication

class SearchPresenter(
    private val searchRepository: SearchRepository,
    private val searchTermNormalizer: SearchTermNormalizer
) {
    private var view: SearchView? = null
    // State to keep current filtering
    private var currentFilter: SearchResultType? = null
    /**
     * An empty list means no results are on screen; takeView and reset use this to decide when to
     * show history.
     */
    @VisibleForTesting
    var currentResults: List<SearchResultItemModel> = emptyList()

    /**
     * History is shown only when no results are held, so re-attaching does not replace results on
     * screen with history.
     */
    fun takeView(view: SearchView) {
        this.view = view
        if (currentResults.isEmpty()) {
            val recentSearches = searchRepository.getSearchHistory()
            if (recentSearches.isNotEmpty()) {
                view.renderSearchHistory(recentSearches)
            }
        }
    }

    fun dropView() {
        view = null
    }

    /**
     * Blank input is neither stored nor searched. Any other term enters history before the search
     * runs, even if the search finds nothing.
     */
    suspend fun startSearch(input: String, searchByCode: Boolean) {
        if (input.isBlank()) {
            return
        }
        searchRepository.addItemToSearchHistory(input)
        if (searchByCode) {
            startSearchByCode(input)
        } else {
            startSearchByTerm(input)
        }
    }

    /**
     * Searches with both the raw and the normalized term and merges the two lists, keeping the
     * first entry for each id and type. Raw matches therefore come first: raw [A, B] and
     * normalized [B, C] give [A, B, C]. When nothing is found, an error is shown and the previous
     * currentResults stay.
     */
    @VisibleForTesting
    suspend fun startSearchByTerm(input: String) {
        view?.renderLoading(true)
        val listInput: List<SearchResultItemModel> = searchRepository.executeSearch(input)
        val searchTerm: String = normalizeSearchTerm(input)
        val listNormalized: List<SearchResultItemModel> = searchRepository.executeSearch(searchTerm)
        // Remove duplicates
        val searchResults: List<SearchResultItemModel> = listInput
            .plus(listNormalized)
            .distinctBy { Pair(it.id, it.resultType) }
        view?.renderLoading(false)
        if (searchResults.isEmpty()) {
            view?.renderError(R.string.search_results_empty)
        } else {
            currentResults = searchResults
            view?.renderSearchResults(searchResults)
            preselectFilter()
        }
    }

    private fun preselectFilter() {
        // If there are plants, select PIANTA filter
        view?.let { _ ->
            if (countPiante() > 0) {
                filterBy(SearchResultType.PIANTA)
            } else
            // Otherwise, if there are tappe, select TAPPA filter
                if (countTappe() > 0) {
                    filterBy(SearchResultType.TAPPA)
                } else
                // Otherwise, if there are percorsi, select PERCORSO filter
                    if (countPercorsi() > 0) {
                        filterBy(SearchResultType.PERCORSO)
                    }
        }
    }

    private fun countPiante(): Int = currentResults.filter { result ->
        result.resultType == SearchResultType.PIANTA
    }.size

    private fun countTappe(): Int = currentResults.filter { result ->
        result.resultType == SearchResultType.TAPPA
    }.size

    private fun countPercorsi(): Int = currentResults.filter { result ->
        result.resultType == SearchResultType.PERCORSO
    }.size

    /**
     * A blank id from the application means the code matched no tappa.
     */
    private fun startSearchByCode(input: String) {
        view?.renderLoading(true)
        val idTappa = OrtoBotanicoApplication.getIdTappaByCodice(input)
        view?.renderLoading(false)
        if (idTappa.isBlank()) {
            view?.renderError(R.string.testo_codice_non_trovato)
        } else {
            view?.goToTappa(idTappa)
        }
    }

    /**
     * Re-renders even when the list becomes empty, which switches the view to the help message.
     */
    fun removeItemFromSearchHistory(item: String) {
        searchRepository.removeItemFromSearchHistory(item)
        view?.renderSearchHistory(searchRepository.getSearchHistory())
    }

    fun getCurrentFilter(): SearchResultType? = currentFilter

    fun setCurrentFilter(currentFilter: SearchResultType?) {
        this.currentFilter = currentFilter
    }

    fun toggleFilterByPiante() {
        val filter = SearchResultType.PIANTA
        toggleFilter(filter)
    }

    fun toggleFilterByTappe() {
        val filter = SearchResultType.TAPPA
        toggleFilter(filter)
    }

    fun toggleFilterByPercorsi() {
        val filter = SearchResultType.PERCORSO
        toggleFilter(filter)
    }

    /**
     * Does nothing when the type is already the active filter.
     */
    fun toggleFilter(type: SearchResultType) {
        if (this.currentFilter != type) {
            filterBy(type)
        }
    }

    /**
     * A type with no results leaves the filter and the screen unchanged. Otherwise the tab states
     * are cleared and the full results are re-rendered; then the matching tab is selected and the
     * list is narrowed, and only after that is the filter recorded.
     */
    private fun filterBy(filter: SearchResultType) {
        val filteredResults = currentResults.filter { result ->
            result.resultType == filter
        }
        with(filteredResults) {
            if (any()) {
                renderNoFilters()
                val filterView = view
                when (filter) {
                    SearchResultType.PIANTA -> filterView?.renderFilterPianteSelected(true)
                    SearchResultType.TAPPA -> filterView?.renderFilterTappaSelected(true)
                    SearchResultType.PERCORSO -> filterView?.renderFilterPercorsoSelected(true)
                }
                filterView?.renderSearchFilteredResults(filteredResults)
                currentFilter = filter
            }
        }
    }

    private fun renderNoFilters() {
        view?.let {  filterView ->
            filterView.renderFilterPianteSelected(false)
            filterView.renderFilterTappaSelected(false)
            filterView.renderFilterPercorsoSelected(false)
            filterView.renderSearchResults(currentResults)
        }
    }

    private fun normalizeSearchTerm(searchTerm: String): String = searchTermNormalizer.normalize(searchTerm)

    /**
     * Clears the held results and the input, and re-renders the history only when it is non-empty.
     * currentFilter is kept.
     */
    fun reset() {
        currentResults = emptyList()
        view?.let {
            it.hideSearchResults()
            it.clearSearchInput()
            val searchHistory = searchRepository.getSearchHistory()
            if (searchHistory.isNotEmpty()) {
                it.renderSearchHistory(searchHistory)
            }
        }
    }
}
