/*
 * Hosts the search screen as a fragment added over the activity's content and acts as the view for
 * SearchPresenter. Button, keyboard and history taps become coroutine calls on the main dispatcher
 * that pass the typed term and the by-code checkbox state to the presenter. The presenter calls
 * back the render methods, which switch visibility between the default history panel and the
 * results list. Results appear in a RecyclerView whose item clicks route, by result type, to the
 * percorso, tappa or pianta activities. The presenter is attached in onViewCreated and onResume
 * and detached in onPause, so it calls back only between those points.
 */
package com.minotec.ortobotanicopd.search

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.minotec.ortobotanicopd.EXTRA_PARENT_SCREEN
import com.minotec.ortobotanicopd.LeggiInfoActivity
import com.minotec.ortobotanicopd.NavGeoActivity
import com.minotec.ortobotanicopd.PercorsiActivity
import com.minotec.ortobotanicopd.R
import com.minotec.ortobotanicopd.SCREEN_SEARCH_ID
import com.minotec.ortobotanicopd.SchedaPiantaActivity
import com.minotec.ortobotanicopd.TappaSingolaActivity
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication
import com.minotec.ortobotanicopd.utilities.AlertDialogFragment
import com.minotec.ortobotanicopd.utilities.Tappa
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val TAG = "SearchFragment"

/**
 * Hides the soft keyboard using the root view's window token. It does nothing once the view is
 * gone, and a RuntimeException from the input method service is swallowed so that a failure to
 * hide does not break the search flow.
 */
private fun Fragment.closeSoftKeyboard() {
    view?.let { view ->
        try {
            val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } catch (e: RuntimeException) {
            // Ignore exceptions related to hiding input method.
        }
    }
}

class SearchFragment : Fragment(), SearchView {

    /**
     * Coroutines launched here resume on the main thread, so presenter callbacks can touch views
     * directly.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main)

    private lateinit var searchRepository: SearchRepository
    private lateinit var searchPresenter: SearchPresenter
    private lateinit var searchTermNormalizer: SearchTermNormalizer

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The stop words come from a comma-separated string resource and each entry is trimmed, so
        // "a, b" gives ["a", "b"].
        searchTermNormalizer = SearchTermNormalizer(
            stopWords = resources.getString(R.string.stop_words).split(",").map { it.trim() }
        )
        // context!! requires the fragment to be attached, which holds in onCreate; the repository
        // keeps this context for its preferences and taxonomy lookups.
        searchRepository = SearchRepositoryImpl(context!!)
        // The presenter is created once per fragment instance and survives view recreation; a view
        // is attached to it later, in onViewCreated and onResume.
        searchPresenter = SearchPresenter(
            searchRepository = searchRepository,
            searchTermNormalizer = searchTermNormalizer
        )
    }

    @Suppress("DEPRECATION")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, because the fragment manager adds the
        // returned view itself.
        val root = inflater.inflate(R.layout.search_layout, container, false)

        val searchTextInput = root.findViewById<EditText>(R.id.searchTextInput)
        val searchByCodeCheckbox = root.findViewById<CheckBox>(R.id.checkboxSearchByCode)
        // Reset makes the presenter drop its results and clear the input; the presenter then calls
        // hideSearchResults and re-renders the history.
        root.findViewById<View>(R.id.btnResetSearch).setOnClickListener {
            searchPresenter.reset()
        }
        // Closing removes this fragment from its activity through the tag-based companion dismiss.
        root.findViewById<View>(R.id.btnCloseSearch).setOnClickListener {
            dismiss()
        }
        // The start button and the keyboard search action share one entry point.
        root.findViewById<View>(R.id.btnStartSearch).setOnClickListener {
            startSearch(searchTextInput)
        }

        // keyboard search button
        searchTextInput.setOnEditorActionListener { _, actionId, _ -> when (actionId) {
            // Returning true consumes the IME search action; any other action returns false, so
            // the editor keeps its default handling.
            EditorInfo.IME_ACTION_SEARCH -> {
                startSearch(searchTextInput)
                true
            } else -> false
        }
        }
        // The text and image map buttons both open NavGeoActivity.
        root.findViewById<View>(R.id.btnMapText).setOnClickListener {
            startMap()
        }
        root.findViewById<View>(R.id.btnMapImage).setOnClickListener {
            startMap()
        }

        return root
    }

    /**
     * Reads the text before hiding the keyboard, then passes it to the String overload, which adds
     * the checkbox state and calls the suspend presenter search.
     */
    private fun startSearch(searchTextInput: EditText) {
        val searchTerm = searchTextInput.text.toString()
        closeSoftKeyboard()
        uiScope.launch {
            startSearch(searchTerm)
        }
    }

    /**
     * Applies the app-wide typeface and one of three text sizes to the screen's labels, and
     * installs the layout manager that the RecyclerView needs before an adapter is set. It then
     * wires the three filter tabs to the presenter and finally attaches the presenter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<EditText>(R.id.searchTextInput).let {
            it.textSize = OrtoBotanicoApplication.mNormalTextSize
            it.typeface = OrtoBotanicoApplication.dinengsc
        }
        view.findViewById<TextView>(R.id.searchByCodeLabel).let {
            it.textSize = OrtoBotanicoApplication.mNormalTextSize
            it.typeface = OrtoBotanicoApplication.dinengsc
        }
        view.findViewById<TextView>(R.id.searchHelpMessage).let {
            it.textSize = OrtoBotanicoApplication.mNormalTextSize
            it.typeface = OrtoBotanicoApplication.dinengsc
        }
        view.findViewById<TextView>(R.id.textViewOppure).let {
            it.textSize = OrtoBotanicoApplication.mNormalTextSize
            it.typeface = OrtoBotanicoApplication.dinengsc
        }
        view.findViewById<TextView>(R.id.searchTitle).let {
            it.typeface = OrtoBotanicoApplication.dinengsc
            it.textSize = OrtoBotanicoApplication.mTestiGrandiRicerca
        }
        view.findViewById<TextView>(R.id.searchFilterPiante).let {
            it.typeface = OrtoBotanicoApplication.dinengsc
            it.textSize = OrtoBotanicoApplication.mBigTextSize
        }
        view.findViewById<TextView>(R.id.searchFilterTappe).let {
            it.typeface = OrtoBotanicoApplication.dinengsc
            it.textSize = OrtoBotanicoApplication.mBigTextSize
        }
        view.findViewById<TextView>(R.id.searchFilterPercorsi).let {
            it.typeface = OrtoBotanicoApplication.dinengsc
            it.textSize = OrtoBotanicoApplication.mBigTextSize
        }
        view.findViewById<TextView>(R.id.searchMapHelpMessage).let {
            it.typeface = OrtoBotanicoApplication.dinengsc
            it.textSize = OrtoBotanicoApplication.mNormalTextSize
        }
        view.findViewById<TextView>(R.id.searchMapTitle).let {
            it.typeface = OrtoBotanicoApplication.dinengsc
            it.textSize = OrtoBotanicoApplication.mTestiGrandiRicerca
        }
        view.findViewById<TextView>(R.id.btnMapText).let {
            it.typeface = OrtoBotanicoApplication.dinengsc
            it.textSize = OrtoBotanicoApplication.mBigTextSize
        }
        view.findViewById<TextView>(R.id.searchHistoryTitle).let {
            it.typeface = OrtoBotanicoApplication.dinengsc
            it.textSize = OrtoBotanicoApplication.mTestiGrandiRicerca
        }
        view.findViewById<RecyclerView>(R.id.searchResultsRecyclerView).let {
            it.layoutManager = LinearLayoutManager(view.context)
        }

        // Each tab asks the presenter to switch filter. The presenter ignores a tap on the tab
        // that is already active, and a tap on a tab whose type has no results.
        view.findViewById<TextView>(R.id.searchFilterPiante).setOnClickListener {
            searchPresenter.toggleFilterByPiante()
        }
        view.findViewById<TextView>(R.id.searchFilterTappe).setOnClickListener {
            searchPresenter.toggleFilterByTappe()
        }
        view.findViewById<TextView>(R.id.searchFilterPercorsi).setOnClickListener {
            searchPresenter.toggleFilterByPercorsi()
        }

        // Attaching comes last because takeView may call renderSearchHistory at once, and that
        // method looks up the views configured above by id.
        searchPresenter.takeView(this)
    }

    /**
     * Does nothing when the fragment is not attached to an activity.
     */
    private fun startMap() {
        activity?.let {
            val mapIntent = Intent(it, NavGeoActivity::class.java)
            it.startActivity(mapIntent)
        }
    }

    private fun dismiss() {
        activity?.let {
            SearchFragment.dismiss(it)
        }
    }

    /**
     * Re-attaching here pairs with dropView in onPause, so the presenter can render again after
     * the user returns from a launched activity. If it holds no results, it redraws the history.
     */
    override fun onResume() {
        super.onResume()
        searchPresenter.takeView(this)
    }

    /**
     * While detached, the presenter's view?. calls are skipped, so nothing is rendered into a
     * paused fragment.
     */
    override fun onPause() {
        super.onPause()
        searchPresenter.dropView()
    }

    /**
     * Shows or removes the searchLoading frame; GONE also frees the space it takes in the layout.
     */
    override fun renderLoading(isLoading: Boolean) {
        view!!.findViewById<FrameLayout>(R.id.searchLoading)
            .visibility = if (isLoading) View.VISIBLE else View.GONE
    }

    /**
     * Shows the message in an AlertDialogFragment with the alert icon. It is skipped when no
     * activity is attached, so an error raised while detached is dropped.
     */
    override fun renderError(stringRes: Int) {
        activity?.let {
            val dialog = AlertDialogFragment.newInstance(
                getString(stringRes),
                R.drawable.ic_alert,
                false
            )
            dialog.show(it.supportFragmentManager, "dialog")
        }
    }

    /**
     * A non-empty history shows the history rows inside the default panel and hides the help text.
     * An empty history hides the history block and shows the help text instead. The results
     * container is hidden in both cases.
     */
    override fun renderSearchHistory(searchHistory: List<String>) {
        if (searchHistory.isNotEmpty()) {
            view!!.findViewById<LinearLayout>(R.id.searchDefaultContent).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.searchResultsContainer).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.searchHelpMessage).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.searchHistoryTitle).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.searchHistoryContainer).visibility = View.VISIBLE

            // Rows are rebuilt from scratch on each call, so re-rendering after a deletion leaves
            // no duplicate rows.
            view!!.findViewById<LinearLayout>(R.id.searchHistoryContainer).removeAllViews()
            for (recentItem in searchHistory) {
                // Inflated with a null parent, so the layout params come from the container when
                // the row is added.
                val linearLayoutView = LayoutInflater.from(context).inflate(
                    R.layout.search_recent_item,
                    null
                )
                val historyLabel =
                    linearLayoutView.findViewById<TextView>(R.id.searchHistoryLabel)
                historyLabel.textSize = OrtoBotanicoApplication.mNormalTextSize
                historyLabel.typeface = OrtoBotanicoApplication.dinengsc
                historyLabel.text = recentItem
                // Tapping a row puts its term back into the input and runs the search with it,
                // reading the checkbox at that moment.
                historyLabel.setOnClickListener {
                    val searchTextInput = view!!.findViewById<EditText>(R.id.searchTextInput)
                    searchTextInput.setText(recentItem)
                    startSearch(recentItem)
                }
                // Deleting goes through the presenter, which removes the term from storage and
                // then calls this method again with the updated list.
                linearLayoutView.findViewById<View>(R.id.searchHistoryDelete).setOnClickListener {
                    searchPresenter.removeItemFromSearchHistory(recentItem)
                }
                view!!.findViewById<LinearLayout>(R.id.searchHistoryContainer).addView(
                    linearLayoutView
                )
            }
        } else {
            view!!.findViewById<LinearLayout>(R.id.searchDefaultContent).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.searchResultsContainer).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.searchHelpMessage).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.searchHistoryTitle).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.searchHistoryContainer).visibility = View.GONE
        }
    }

    /**
     * The checkbox is read when the search starts. A coroutine is launched because the presenter's
     * startSearch is a suspend function.
     */
    private fun startSearch(searchTerm: String) {
        val searchByCode = view!!.findViewById<CheckBox>(R.id.checkboxSearchByCode).isChecked
        Log.d("SearchFragment", "starting search, searchTerm=$searchTerm, searchByCode=$searchByCode")
        uiScope.launch {
            searchPresenter.startSearch(searchTerm, searchByCode)
        }
    }

    /**
     * Switches the screen into results mode: the input is locked, the start button is hidden,
     * reset is shown and each tab label gets the number of results of its type. For example, two
     * piante give "2 " followed by the piante label. The presenter also calls this with the full
     * list each time a filter changes.
     */
    override fun renderSearchResults(resultItems: List<SearchResultItemModel>) {
        closeSoftKeyboard()
        renderRecyclerViewItems(resultItems)
        view!!.findViewById<ImageView>(R.id.btnResetSearch)
            .visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.searchTitle)
            .setText(R.string.ricerca_risultati)
        view!!.findViewById<EditText>(R.id.searchTextInput)
            .isEnabled = false
        view!!.findViewById<ImageView>(R.id.btnStartSearch)
            .visibility = View.GONE
        renderFilterItemsCount(
            textView = view!!.findViewById(R.id.searchFilterPiante),
            count = resultItems.count { it.resultType == SearchResultType.PIANTA },
            stringRes = R.string.search_filter_piante
        )
        renderFilterItemsCount(
            textView = view!!.findViewById(R.id.searchFilterTappe),
            count = resultItems.count { it.resultType == SearchResultType.TAPPA },
            stringRes = R.string.search_filter_tappe
        )
        renderFilterItemsCount(
            textView = view!!.findViewById(R.id.searchFilterPercorsi),
            count = resultItems.count { it.resultType == SearchResultType.PERCORSO },
            stringRes = R.string.search_filter_percorsi
        )
    }

    /**
     * Replaces only the list; the tab counts and results-mode controls stay as renderSearchResults
     * left them.
     */
    override fun renderSearchFilteredResults(filteredItems: List<SearchResultItemModel>) {
        renderRecyclerViewItems(filteredItems)
    }

    /**
     * Builds a new adapter on each call, and the adapter gets its own mutable copy of the list.
     * The click callback indexes into the list passed to this call, so positions match what is
     * displayed.
     */
    private fun renderRecyclerViewItems(resultItems: List<SearchResultItemModel>) {
        view!!.findViewById<LinearLayout>(R.id.searchDefaultContent)
            .visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.searchResultsContainer)
            .visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.searchHistoryTitle)
            .visibility = View.GONE
        view!!.findViewById<LinearLayout>(R.id.searchHistoryContainer)
            .visibility = View.GONE
        view!!.findViewById<RecyclerView>(R.id.searchResultsRecyclerView).adapter =
            SearchResultAdapter(
                context = view!!.findViewById<RecyclerView>(R.id.searchResultsRecyclerView).context,
                list = resultItems.toMutableList(),
                onItemClickListener = object : SearchResultAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        navigate(resultItems[position])
                    }
                }
            )
    }

    /**
     * Routes by result type. TAPPA results must carry tappa and PERCORSO results must carry
     * percorsoInfo, or the !! throws. PIANTA results pass pianta as an extra, along with the
     * search screen as parent and the SEARCHMENU flag.
     */
    private fun navigate(searchResultItemModel: SearchResultItemModel) {
        when(searchResultItemModel.resultType) {
            SearchResultType.PERCORSO -> {
                navigateToPercorso(searchResultItemModel)
            }
            SearchResultType.TAPPA -> {
                goToTappa(
                    tappa = searchResultItemModel.tappa!!,
                    color = searchResultItemModel.colorHex
                )
            }
            SearchResultType.PIANTA -> {
                val schedaPiantaIntent = Intent(activity, SchedaPiantaActivity::class.java)
                schedaPiantaIntent.putExtra("PIANTA", searchResultItemModel.pianta)
                schedaPiantaIntent.putExtra(EXTRA_PARENT_SCREEN, SCREEN_SEARCH_ID)
                schedaPiantaIntent.putExtra("SEARCHMENU", true)
                startActivity(schedaPiantaIntent)
            }
        }
    }

    /**
     * The repository builds percorsoInfo as Triple(percorso, the area containing it or null, the
     * percorso's index in that area's percorsi or 0 without an area); here the parts are named
     * percorso, categoria and indexPair. skipToCategorie decides which PercorsiActivity page
     * opens.
     */
    private fun navigateToPercorso(searchResultItemModel: SearchResultItemModel) {
        val (percorso, categoria, indexPair) = searchResultItemModel.percorsoInfo!!
        val skipToCategoria = OrtoBotanicoApplication.skipToCategorie(activity, percorso)
        Intent(activity, PercorsiActivity::class.java).let { intent ->
            Log.d("aldebug", "skip_to_categorie$skipToCategoria")
            // With skipping, the pager opens at index 2 in search mode, with this result's id as
            // the category selection.
            if (skipToCategoria) {
                // Skip branch: the pager starts at position 0 in the categorie display.
                // NID_SELEZIONE is the percorso nid, and NID_SELEZIONE_CAT is this result's id:
                // the categoria nid for categoria matches, or the percorso nid for direct percorso
                // matches.
                intent.putExtra("POSIZIONE_PAGER", 0)
                intent.putExtra("SEARCH", true)
                intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER", PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE)
                intent.putExtra("NID_SELEZIONE", percorso.nid)
                intent.putExtra("URL_PIANTA", percorso.icona_pianta)
                intent.putExtra("SKIPPED", skipToCategoria)
                intent.putExtra("SEARCHMENU", true)
                intent.putExtra("NID_SELEZIONE_CAT", searchResultItemModel.id)
                // The chosen percorso is also stored on the application object before the activity
                // starts, in both branches.
                OrtoBotanicoApplication.percorso_selected = percorso
            } else {
                // Non-skip branch: the pager starts at the percorso's position within its area, so
                // the third nid in area.percorsi gives 2. NID_SELEZIONE is the area nid, or null
                // when no area holds the percorso.
                intent.putExtra("POSIZIONE_PAGER", indexPair.toInt())
                intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER", PercorsiActivity.VISUALIZZA_PAGER_PERCORSI)
                intent.putExtra("NID_SELEZIONE", categoria?.nid)
                intent.putExtra("SKIPPED", skipToCategoria)
                OrtoBotanicoApplication.percorso_selected = percorso
            }
            startActivity(intent)
        }
    }

    /**
     * Builds "<count> <label>"; the suppression covers the concatenated text.
     */
    @SuppressLint("SetTextI18n")
    private fun renderFilterItemsCount(textView: TextView, count: Int, stringRes: Int) {
        textView.text = "$count ${getString(stringRes)}"
    }

    /**
     * Used by search by code: opens LeggiInfoActivity at pager index 3 with the tappa nid that the
     * presenter resolved from the code.
     */
    override fun goToTappa(idTappa: String) {
        activity?.let {
            val tappaIntent = Intent(it, LeggiInfoActivity::class.java)
            tappaIntent.putExtra("INDICE_VISUALIZZAZIONE_PAGER", 3)
            tappaIntent.putExtra("NID", idTappa)
            it.startActivity(tappaIntent)
        }
    }

    /**
     * Opens a single tappa and passes its colour without the leading hash, so "#abbb1a" becomes
     * "abbb1a".
     */
    fun goToTappa(tappa: Tappa, color: String) {
        activity?.let {
            val tappaIntent = Intent(it, TappaSingolaActivity::class.java)
            tappaIntent.putExtra("TAPPA", tappa)
            tappaIntent.putExtra("COLORE_PERCORSO", color.replace("#",""))
            tappaIntent.putExtra("SEARCHMENU", true)
            startActivity(tappaIntent)
        }
    }

    /**
     * The presenter clears all three tab states before it sets one, so at most one tab shows as
     * selected after a filter change.
     */
    override fun renderFilterPianteSelected(selected: Boolean) {
        view!!.findViewById<TextView>(R.id.searchFilterPiante).isSelected = selected
    }

    override fun renderFilterPercorsoSelected(selected: Boolean) {
        view!!.findViewById<TextView>(R.id.searchFilterPercorsi).isSelected = selected
    }

    override fun renderFilterTappaSelected(selected: Boolean) {
        view!!.findViewById<TextView>(R.id.searchFilterTappe).isSelected = selected
    }

    /**
     * Reverses the results-mode changes made by renderSearchResults; the history panels are left
     * for renderSearchHistory to set.
     */
    override fun hideSearchResults() {
        view!!.findViewById<LinearLayout>(R.id.searchDefaultContent)
            .visibility = View.VISIBLE
        view!!.findViewById<LinearLayout>(R.id.searchResultsContainer)
            .visibility = View.GONE
        view!!.findViewById<ImageView>(R.id.btnResetSearch)
            .visibility = View.GONE
        view!!.findViewById<TextView>(R.id.searchTitle)
            .setText(R.string.ricerca_veloce)
        view!!.findViewById<ImageView>(R.id.btnStartSearch)
            .visibility = View.VISIBLE
        view!!.findViewById<EditText>(R.id.searchTextInput)
            .isEnabled = true
    }

    /**
     * Called by the presenter's reset after hideSearchResults has re-enabled the input.
     */
    override fun clearSearchInput() {
        view!!.findViewById<EditText>(R.id.searchTextInput).setText("")
    }

    companion object {

        /**
         * Adds a new instance over the activity's content view under the tag that dismiss looks
         * for; a null activity does nothing. commitAllowingStateLoss lets this run after state is
         * saved, but the transaction can then be lost if the activity is restored.
         */
        fun show(activity: FragmentActivity?) {
            activity?.let {
                it.supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, SearchFragment(), "SearchFragment")
                    .commitAllowingStateLoss()
            }
        }

        /**
         * Removes the fragment registered under the same tag that show uses; does nothing when
         * none is present.
         */
        fun dismiss(activity: FragmentActivity) {
            val fragmentManager = activity.supportFragmentManager
            val prev = fragmentManager.findFragmentByTag("SearchFragment")
            if (prev != null) {
                fragmentManager.beginTransaction().remove(prev).commitAllowingStateLoss()
            }
        }
    }
}
