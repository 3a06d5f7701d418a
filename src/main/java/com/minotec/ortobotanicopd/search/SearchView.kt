/*
 * Defines the screen callbacks that search logic drives: loading and error states, history, full
 * and filtered results, filter toggles, clearing input, and navigation to a Tappa.
 */
package com.minotec.ortobotanicopd.search

import android.support.annotation.StringRes

interface SearchView {

    fun renderLoading(isLoading: Boolean)
    /**
     * The argument is an Android string resource id.
     */
    fun renderError(@StringRes stringRes: Int)
    fun renderSearchHistory(searchHistory: List<String>)
    fun renderSearchResults(resultItems: List<SearchResultItemModel>)
    fun renderSearchFilteredResults(filteredItems: List<SearchResultItemModel>)
    fun renderFilterPianteSelected(selected : Boolean)
    fun renderFilterTappaSelected(selected : Boolean)
    fun renderFilterPercorsoSelected(selected : Boolean)
    fun hideSearchResults()
    fun clearSearchInput()
    fun goToTappa(idTappaByCodice: String)
}
