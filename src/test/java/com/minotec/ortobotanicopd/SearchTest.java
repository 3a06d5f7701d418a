/*
 * Robolectric tests of the search overlay opened from a MenuActivity screen. Setup opens area 1,
 * waits for its list, taps the search action and waits for the fragment tagged SearchFragment to
 * have a view. search types a term, presses start and waits until results show or a fragment
 * tagged dialog appears. results and open first run the looper for 100 ms so the results list has
 * laid out its rows. The tests cover per-filter counts, opening each result type, code search, the
 * recent-search list, reset, close and the map shortcut.
 */
package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.AlertDialogFragment;
import com.minotec.ortobotanicopd.utilities.Pianta;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchTest extends StandIn {
    /**
     * The screen hosting the overlay; its fragment manager and started activities are what the
     * tests inspect.
     */
    private MenuActivity screen;

    @Before
    public void openTheSearchFromAScreen() throws Exception {
        startFromSplash();
        screen = Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra(MenuActivity.NID_AREA_SCELTA, "1")).setup().get();
        // The area screen has loaded once its Piante officinali entry is visible.
        idleUntil(() -> textView(screen.getWindow().getDecorView(), "Piante officinali") != null);
        screen.findViewById(R.id.actionBarCerca).performClick();
        idleUntil(() -> overlay() != null && overlay().getView() != null);
        // Clearing here means each test's getNextStartedActivity returns only activities started
        // by that test.
        shadowOf(screen).clearNextStartedActivities();
    }

    /**
     * Null once the overlay has been closed and the removal has run.
     */
    private Fragment overlay() {
        return screen.getSupportFragmentManager().findFragmentByTag("SearchFragment");
    }

    private View view(int id) {
        return overlay().getView().findViewById(id);
    }

    private void search(String term) throws InterruptedException {
        ((EditText) view(R.id.searchTextInput)).setText(term);
        view(R.id.btnStartSearch).performClick();
        // An empty result and an unknown code both end in the alert dialog instead of the results,
        // so waiting for either covers both.
        idleUntil(() -> view(R.id.searchResultsContainer).getVisibility() == View.VISIBLE
                || screen.getSupportFragmentManager().findFragmentByTag("dialog") != null);
    }

    private List<String> results() {
        // A RecyclerView has children only for rows it has laid out, so the looper runs first;
        // rows beyond what fits would not be listed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ViewGroup list = (ViewGroup) view(R.id.searchResultsRecyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.searchResultItemText)).getText().toString());
        }
        return texts;
    }

    private Intent open(String result) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ViewGroup list = (ViewGroup) view(R.id.searchResultsRecyclerView);
        ((View) textView(list, result).getParent().getParent()).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    private String dialogTitle() {
        AlertDialogFragment dialog = (AlertDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
        return ((TextView) dialog.getView().findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void freeTextFindsPlantsAndStopsWithCountsAndAnEmptyTermSaysNothingWasFound() throws Exception {
        search("la salvia");
        // Each filter button's label holds the count of results of its kind; the plant filter is
        // selected first.
        assertEquals("2 Piante", ((TextView) view(R.id.searchFilterPiante)).getText().toString());
        assertEquals("1 Tappe", ((TextView) view(R.id.searchFilterTappe)).getText().toString());
        assertEquals("0 Percorsi", ((TextView) view(R.id.searchFilterPercorsi)).getText().toString());
        assertTrue(view(R.id.searchFilterPiante).isSelected());
        assertEquals(List.of("Salvia officinale", "Salvia sclarea"), results());
        // Switching filter replaces the listed results with that kind's results.
        view(R.id.searchFilterTappe).performClick();
        assertEquals(List.of("Aiuola della salvia"), results());

        view(R.id.btnResetSearch).performClick();
        search("Piante");
        assertTrue(results().contains("Piante officinali"));
        view(R.id.btnResetSearch).performClick();
        search("zzz");
        // A term with no match shows the dialog whose title is the empty-results string.
        assertEquals(screen.getString(R.string.search_results_empty), dialogTitle());
    }

    @Test
    public void aStopOutsideEveryRouteIsListed() throws Exception {
        // A stop that belongs to no route must still appear under the stops filter.
        search("compost");
        view(R.id.searchFilterTappe).performClick();
        assertEquals(List.of("Cumulo del compost"), results());
    }

    @Test
    public void aResultOpensItsScreen() throws Exception {
        search("Salvia officinale");
        Intent plant = open("Salvia officinale");
        assertEquals(SchedaPiantaActivity.class.getName(), plant.getComponent().getClassName());
        // A plant result opens the plant page with the Pianta as a serializable extra.
        assertEquals("2001", ((Pianta) plant.getSerializableExtra("PIANTA")).nid);

        view(R.id.btnResetSearch).performClick();
        search("menta");
        view(R.id.searchFilterTappe).performClick();
        Intent stop = open("Vasca della menta");
        // A stop result opens the single-stop page.
        assertEquals(TappaSingolaActivity.class.getName(), stop.getComponent().getClassName());
    }

    @Test
    public void categoryFoundInASkippingRouteOpensThatCategory() throws Exception {
        search("arida");
        view(R.id.searchFilterPercorsi).performClick();
        Intent found = open("Serra arida");
        // A route result opens PercorsiActivity with the SEARCH flag set; building that activity
        // from the intent must show the found category and leave the other one out.
        assertTrue(found.getBooleanExtra(PercorsiActivity.SEARCH, false));
        PercorsiActivity categories = Robolectric.buildActivity(PercorsiActivity.class, found).setup().get();
        idleUntil(() -> textView(categories.getWindow().getDecorView(), "Giardino dei cactus") != null);
        assertNull(textView(categories.getWindow().getDecorView(), "Vasca delle ninfee"));
    }

    @Test
    public void stopCodeOpensTheStopPageAndAnUnknownCodeSaysSo() throws Exception {
        ((CheckBox) view(R.id.checkboxSearchByCode)).setChecked(true);
        ((EditText) view(R.id.searchTextInput)).setText("a");
        // With the code checkbox checked, a known code starts the info pager directly, so the wait
        // is for a started activity, not for results.
        view(R.id.btnStartSearch).performClick();
        idleUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent stop = shadowOf(screen).getNextStartedActivity();
        assertEquals(LeggiInfoActivity.class.getName(), stop.getComponent().getClassName());
        // The pager page index and the stop id are passed as extras.
        assertEquals(3, stop.getIntExtra("INDICE_VISUALIZZAZIONE_PAGER", 0));
        assertEquals("1496", stop.getStringExtra("NID"));

        // The checkbox is still checked, so this is a code search; an unknown code shows the
        // not-found dialog.
        search("ZZ");
        assertEquals(screen.getString(R.string.testo_codice_non_trovato), dialogTitle());
    }

    @Test
    public void recentSearchesKeepTheLastThreeRunAgainAndCanBeDeleted() throws Exception {
        // Four searches in order, each followed by reset so the next one starts from the empty
        // overlay.
        for (String term : new String[] {"menta", "timo", "belladonna", "orchidea"}) {
            search(term);
            view(R.id.btnResetSearch).performClick();
        }
        ViewGroup history = (ViewGroup) view(R.id.searchHistoryContainer);
        // Only the last three terms are kept, so the first one, menta, has been dropped.
        assertEquals(3, history.getChildCount());
        assertNull(textView(history, "menta"));

        // Tapping a recent term runs that search again.
        textView(history, "timo").performClick();
        idleUntil(() -> view(R.id.searchResultsContainer).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Timo serpillo"), results());

        view(R.id.btnResetSearch).performClick();
        ((View) textView(history, "belladonna").getParent()).findViewById(R.id.searchHistoryDelete).performClick();
        // Each entry's delete button sits in the same row as its text; pressing it removes only
        // that entry.
        assertEquals(2, history.getChildCount());
        assertNull(textView(history, "belladonna"));
    }

    @Test
    public void resetClearsCloseRemovesAndTheMapShortcutOpensTheWorldMap() throws Exception {
        search("timo");
        view(R.id.btnResetSearch).performClick();
        // Reset empties the input, hides the results and leaves the input enabled for a new term.
        assertEquals("", ((EditText) view(R.id.searchTextInput)).getText().toString());
        assertEquals(View.GONE, view(R.id.searchResultsContainer).getVisibility());
        assertTrue(view(R.id.searchTextInput).isEnabled());

        view(R.id.btnMapText).performClick();
        // The map shortcut opens the map activity.
        assertEquals(NavGeoActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        view(R.id.btnCloseSearch).performClick();
        // The close removal runs on the looper, so the overlay is null only after idling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(overlay());
    }
}
