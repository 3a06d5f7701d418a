/*
 * Drives the garden's browsing screens under Robolectric: an area's menu, then its routes,
 * categories and stops, down to a plant sheet, plus the image maps, the map hint dialog, the world
 * map and the older map screen. Each test first runs startFromSplash, which loads the garden data
 * every screen reads, so names and counts such as "Piante officinali" with 3 stops and 4 plants
 * come from that data. A typical test builds an activity, waits with idleUntil until a text is
 * laid out, clicks a card and reads the Intent the activity tried to start. routesOfArea1 and
 * stopsOfCategory100 chain those steps, so a later test can open a deeper screen with the very
 * Intent its parent screen produced.
 */
package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewParent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.utilities.AlertDialogFragment;
import com.minotec.ortobotanicopd.utilities.Tappa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends StandIn {

    @Before
    public void downloadTheGarden() throws Exception {
        startFromSplash();
    }

    /**
     * Climbs from a text view to its nearest ancestor with id rootForm, which is the clickable
     * card holding that text. The text must sit inside such a card; otherwise the walk leaves the
     * view tree, the parent is no longer a View and the cast throws.
     */
    private static View card(View text) {
        ViewParent parent = text.getParent();
        while (((View) parent).getId() != R.id.rootForm) parent = parent.getParent();
        return (View) parent;
    }

    @Test
    public void areaPageShowsItsRoutesWithCountsAndOpensThem() throws Exception {
        // Built by hand rather than with open, and followed by a wait, because the route cards
        // appear only after the main looper has run further.
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class,
                new Intent().putExtra(MenuActivity.NID_AREA_SCELTA, "1")).setup().get();
        idleUntil(() -> textView(menu.getWindow().getDecorView(), "Piante officinali") != null);
        View card = card(textView(menu.getWindow().getDecorView(), "Piante officinali"));
        // Area 1's first route shows 3 stops, 4 plants and 40 in its time field.
        assertEquals("3", ((TextView) card.findViewById(R.id.textViewNumeroTappe)).getText().toString());
        assertEquals("4", ((TextView) card.findViewById(R.id.textViewNumeroPiante)).getText().toString());
        assertEquals("40", ((TextView) card.findViewById(R.id.textViewNumeroTempo)).getText().toString());
        assertNotNull(textView(menu.getWindow().getDecorView(), "Navigazione"));

        // Clears activities started during setup, so the Intent read after the click is the one
        // the click caused.
        shadowOf(menu).clearNextStartedActivities();
        card.performClick();
        Intent routes = shadowOf(menu).getNextStartedActivity();
        assertEquals(PercorsiActivity.class.getName(), routes.getComponent().getClassName());
        assertEquals(PercorsiActivity.VISUALIZZA_PAGER_PERCORSI, routes.getIntExtra(PercorsiActivity.INDICE_VISUALIZZAZIONE_PAGER, 0));
        // NID_SELEZIONE carries the nid of the screen's own selection: area "1" here, route "10"
        // for the categories pager and category "100" for the stops pager below.
        assertEquals("1", routes.getStringExtra(PercorsiActivity.NID_SELEZIONE));

        ((View) textView(menu.getWindow().getDecorView(), "Navigazione").getParent()).performClick();
        // The click lands on the parent of the "Navigazione" label, not on the label itself, and
        // it opens NavGeoActivity.
        assertEquals(NavGeoActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // Home in the action bar closes the menu rather than starting another screen.
        menu.findViewById(R.id.actionBarHome).performClick();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void routeWhoseCategoriesAreOnlyGroupsSkipsToTheirStops() throws Exception {
        // Area 2's route "Serre dei climi" does not open the routes pager. The click jumps
        // straight to the categories pager with selection "12" and SKIPPED set to true.
        MenuActivity menu = open(MenuActivity.class, new Intent().putExtra(MenuActivity.NID_AREA_SCELTA, "2"));
        View card = card(shown(menu, "Serre dei climi"));
        shadowOf(menu).clearNextStartedActivities();
        card.performClick();
        Intent categories = shadowOf(menu).getNextStartedActivity();
        assertEquals(PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE, categories.getIntExtra(PercorsiActivity.INDICE_VISUALIZZAZIONE_PAGER, 0));
        assertEquals("12", categories.getStringExtra(PercorsiActivity.NID_SELEZIONE));
        assertTrue(categories.getBooleanExtra(PercorsiActivity.SKIPPED, false));
    }

    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // Runs the full create, start and resume lifecycle and returns the activity at once; it
        // does no waiting.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View shown(android.app.Activity activity, String text) throws InterruptedException {
        // Waits until textView finds the text under the decor view, then searches again to return
        // it, because the wait condition cannot hand back what it found.
        idleUntil(() -> textView(activity.getWindow().getDecorView(), text) != null);
        return textView(activity.getWindow().getDecorView(), text);
    }

    /**
     * Returns the Intent that a click on area 1's first route card starts, so tests open
     * PercorsiActivity with the same extras a real tap sends.
     */
    private static Intent routesOfArea1() throws Exception {
        MenuActivity menu = open(MenuActivity.class, new Intent().putExtra(MenuActivity.NID_AREA_SCELTA, "1"));
        View card = card(shown(menu, "Piante officinali"));
        shadowOf(menu).clearNextStartedActivities();
        card.performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    @Config(qualifiers = "w320dp-h180dp")
    public void routesPageShowsTheRouteWithItsCategoriesAndOpensOne() throws Exception {
        PercorsiActivity routes = open(PercorsiActivity.class, routesOfArea1());
        View categoria = card(shown(routes, "Aromatiche"));
        // The route's description is shown on the same page as its category cards.
        assertNotNull(textView(routes.getWindow().getDecorView(), "Erbe che curano, dalle aiuole dei semplici."));
        assertEquals("3", ((TextView) categoria.findViewById(R.id.textViewNumeroPiante)).getText().toString().trim());

        ((View) textView(routes.getWindow().getDecorView(), "Leggi info").getParent()).performClick();
        // "Leggi info" starts LeggiInfoActivity with pager index 1 and the route's nid "10", the
        // same pair DetailTest passes to readMore for a route page.
        Intent info = shadowOf(routes).getNextStartedActivity();
        assertEquals(LeggiInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(1, info.getIntExtra("INDICE_VISUALIZZAZIONE_PAGER", 0));
        assertEquals("10", info.getStringExtra("NID"));

        ScrollView scroll = routes.findViewById(R.id.notifying_scroll_view);
        // Scrolling one pixel past ALTEZZA_FAKE_ACTION_BAR is what brings up the sticky read-info
        // bar checked on the next lines.
        scroll.scrollTo(0, OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR + 1);
        View sticky = routes.findViewById(R.id.layoutLeggiInformazioni);
        assertEquals(View.VISIBLE, sticky.getVisibility());
        // The right arrow on the sticky bar moves the pager from page 0 to page 1.
        sticky.findViewById(R.id.LayoutfrecciaDestra).performClick();
        assertEquals(1, routes.pagerPercorsi.getCurrentItem());

        // The category card was found before the pager moved, and its click still opens the
        // categories pager for route "10".
        categoria.performClick();
        Intent categories = shadowOf(routes).getNextStartedActivity();
        assertEquals(PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE, categories.getIntExtra(PercorsiActivity.INDICE_VISUALIZZAZIONE_PAGER, 0));
        assertEquals("10", categories.getStringExtra(PercorsiActivity.NID_SELEZIONE));
    }

    @Test
    public void categoriesPageShowsTheStopsWithCodeAndPlantsAndOpensOne() throws Exception {
        PercorsiActivity routes = open(PercorsiActivity.class, routesOfArea1());
        card(shown(routes, "Aromatiche")).performClick();
        PercorsiActivity categories = open(PercorsiActivity.class, shadowOf(routes).getNextStartedActivity());
        // Category "Aromatiche" lists the stop "Aiuola della salvia", with letter A and 2 plants.
        View tappa = card(shown(categories, "Aiuola della salvia"));
        assertEquals("A", ((TextView) tappa.findViewById(R.id.textViewLettera)).getText().toString().trim());
        assertEquals("2", ((TextView) tappa.findViewById(R.id.textViewNumeroPiante)).getText().toString().trim());

        // The first tap shows the image map and the second tap hides it again before the stop card
        // is clicked.
        categories.findViewById(R.id.actionBarMappa).performClick();
        ViewGroup pins = categories.findViewById(R.id.horizontalScrollView1).findViewById(R.id.layoutPins);
        idleUntil(() -> pins.getChildCount() == 3);
        // Pins use the stop's nid as their view id, so id 1496 finds the pin of the salvia stop,
        // labelled A.
        assertEquals("A", ((TextView) pins.findViewById(1496)).getText().toString());
        categories.findViewById(R.id.actionBarMappa).performClick();

        tappa.performClick();
        Intent stops = shadowOf(categories).getNextStartedActivity();
        assertEquals(PercorsiActivity.VISUALIZZA_PAGER_TAPPE, stops.getIntExtra(PercorsiActivity.INDICE_VISUALIZZAZIONE_PAGER, 0));
        assertEquals("100", stops.getStringExtra(PercorsiActivity.NID_SELEZIONE));
        // Back in the action bar finishes this screen.
        categories.findViewById(R.id.actionBarBack).performClick();
        assertTrue(categories.isFinishing());
    }

    /**
     * Chains area 1, its first route and category "Aromatiche" to return the Intent that opens the
     * stops pager for category "100".
     */
    private static Intent stopsOfCategory100() throws Exception {
        PercorsiActivity routes = open(PercorsiActivity.class, routesOfArea1());
        card(shown(routes, "Aromatiche")).performClick();
        PercorsiActivity categories = open(PercorsiActivity.class, shadowOf(routes).getNextStartedActivity());
        card(shown(categories, "Aiuola della salvia")).performClick();
        return shadowOf(categories).getNextStartedActivity();
    }

    @Test
    public void stopsPageShowsTheStopAndItsPlantsAndOpensAPlantSheet() throws Exception {
        PercorsiActivity stops = open(PercorsiActivity.class, stopsOfCategory100());
        View pianta = card(shown(stops, "Salvia officinale"));
        View root = stops.getWindow().getDecorView();
        assertNotNull(textView(root, "Aiuola della salvia"));
        assertNotNull(textView(root, "Salvia sclarea"));
        TextView lettera = root.findViewById(R.id.textViewLetteraTappa);
        assertEquals("A", lettera.getText().toString().trim());
        // The stop letter takes its route's colour: "2E7D32" with full alpha gives 0xFF2E7D32.
        assertEquals(0xFF2E7D32, lettera.getCurrentTextColor());

        pianta.performClick();
        Intent sheet = shadowOf(stops).getNextStartedActivity();
        assertEquals(SchedaPiantaActivity.class.getName(), sheet.getComponent().getClassName());
        // The plant travels as a serialized Pianta under the "PIANTA" key, not as an nid string.
        assertEquals("2001", ((com.minotec.ortobotanicopd.utilities.Pianta) sheet.getSerializableExtra("PIANTA")).nid);
    }

    @Test
    public void routeImageMapShowsOnePinPerCategoryAndAPinOpensItsCategory() throws Exception {
        // Waiting for a category card first ensures the route's categories are loaded before the
        // map is toggled on.
        PercorsiActivity routes = open(PercorsiActivity.class, routesOfArea1());
        shown(routes, "Aromatiche");
        routes.findViewById(R.id.actionBarMappa).performClick();
        assertEquals(View.VISIBLE, routes.findViewById(R.id.horizontalScrollView1).getVisibility());
        ViewGroup pins = routes.findViewById(R.id.horizontalScrollView1).findViewById(R.id.layoutPins);
        // Route 10 has two categories, so the image map gets two pins, whose ids 100 and 101 are
        // the categories' nids.
        idleUntil(() -> pins.getChildCount() == 2);
        assertNotNull(pins.findViewById(101));

        pins.findViewById(100).performClick();
        // Tapping pin 100 opens an info window inside the pin layout; the idle lets it be laid out
        // before its text is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((View) textView(pins, "Aromatiche").getParent().getParent()).performClick();
        Intent categories = shadowOf(routes).getNextStartedActivity();
        assertEquals(PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE, categories.getIntExtra(PercorsiActivity.INDICE_VISUALIZZAZIONE_PAGER, 0));
        // The info window's grandparent view opens the categories pager at position 0, the place
        // of "Aromatiche" in the route.
        assertEquals(0, categories.getIntExtra(PercorsiActivity.POSIZIONE_PAGER, -1));
    }

    @Test
    public void mapHintShowsUntilItsDontShowAgainBoxIsTicked() throws Exception {
        // The same Intent opens the screen twice, so the only thing that differs on the second
        // opening is the stored preference.
        Intent intent = routesOfArea1();
        PercorsiActivity first = open(PercorsiActivity.class, intent);
        AlertDialogFragment hint = (AlertDialogFragment) first.getSupportFragmentManager().findFragmentByTag("dialog");
        assertNotNull(hint);
        ((CheckBox) hint.getView().findViewById(R.id.checkbox_dialog_map)).setChecked(true);
        // Ticking the box writes the preference at once, before any dismissal, and the second
        // opening reads it and shows no hint under the "dialog" tag.
        assertTrue(OrtoBotanicoApplication.getCheckDialogStateFromFrefs(first));

        PercorsiActivity again = open(PercorsiActivity.class, intent);
        assertNull(again.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void singleStopShowsTheStopInItsRouteColour() throws Exception {
        // The stop and the route colour are passed directly, the same extras the plant sheet sends
        // when it opens a stop.
        Intent intent = new Intent().putExtra(TappaSingolaActivity.TAPPA, OrtoBotanicoApplication.getTappaById("1499"))
                .putExtra(TappaSingolaActivity.COLORE_PERCORSO, "6A1B9A");
        TappaSingolaActivity stop = open(TappaSingolaActivity.class, intent);
        shown(stop, "Bordura scura");
        shown(stop, "Belladonna");
        TextView lettera = stop.findViewById(R.id.textViewLetteraTappa);
        assertEquals("D", lettera.getText().toString().trim());
        // "6A1B9A" with full alpha gives 0xFF6A1B9A, so the letter shows the passed colour, not
        // the route's own.
        assertEquals(0xFF6A1B9A, lettera.getCurrentTextColor());
    }

    @Test
    public void stopWithALisVideoAndNoSoundscapeShowsOnlyTheLisButton() throws Exception {
        // The soundscape address is cleared before the stop is put in the Intent, so the screen
        // gets a stop with a LIS video but no soundscape.
        Tappa salvia = OrtoBotanicoApplication.getTappaById("1496");
        salvia.urlPercorsoSonoro = null; // as read from a row whose column is NULL
        TappaSingolaActivity stop = open(TappaSingolaActivity.class, new Intent().putExtra(TappaSingolaActivity.TAPPA, salvia)
                .putExtra(TappaSingolaActivity.COLORE_PERCORSO, "2E7D32"));
        shown(stop, "Aiuola della salvia");
        assertEquals(View.VISIBLE, stop.findViewById(R.id.relativeVideoLisBtn).getVisibility());
        assertEquals(View.GONE, stop.findViewById(R.id.relativePaesaggiSonoriLisBtn).getVisibility());
    }

    @Test
    public void worldMapCirclesTheRegionsWithPlantsAndARegionListsItsPlants() throws Exception {
        ActivityController<NavGeoActivity> controller = Robolectric.buildActivity(NavGeoActivity.class).setup();
        // The pins are checked right after focus is given, with no idle wait, so they must be in
        // place once the window has focus.
        controller.windowFocusChanged(true);
        NavGeoActivity navGeo = controller.get();
        ViewGroup pins = navGeo.findViewById(R.id.layoutPins);
        assertEquals(3, pins.getChildCount());
        // The pin with id 1 shows 5, a count; three regions get pins.
        assertEquals("5", ((TextView) pins.findViewById(1)).getText().toString());

        // Pin 2 opens an info window for "Asia", and its grandparent view is the click target that
        // starts RegionePianteActivity.
        pins.findViewById(2).performClick();
        ((View) textView(navGeo.findViewById(R.id.layoutInfoWindow), "Asia").getParent().getParent()).performClick();
        Intent region = shadowOf(navGeo).getNextStartedActivity();
        assertEquals(RegionePianteActivity.class.getName(), region.getComponent().getClassName());

        RegionePianteActivity plants = open(RegionePianteActivity.class, region);
        // The region's list holds Belladonna, Mandragora and Salvia sclarea, and a plant card
        // opens its plant sheet.
        View belladonna = card(shown(plants, "Belladonna"));
        assertNotNull(textView(plants.getWindow().getDecorView(), "Mandragora"));
        assertNotNull(textView(plants.getWindow().getDecorView(), "Salvia sclarea"));
        belladonna.performClick();
        assertEquals(SchedaPiantaActivity.class.getName(), shadowOf(plants).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oldMapScreenShowsTheRouteMapWithItsPins() throws Exception {
        // The older map screen takes the pager index under a literal key and the first route of
        // the taxonomy as OGGETTO.
        Intent intent = new Intent().putExtra("INDICE_VISUALIZZAZIONE_PAGER", 1)
                .putExtra(MappaActivity.OGGETTO, OrtoBotanicoApplication.tassonomia.percorsi.get(0));
        MappaActivity map = open(MappaActivity.class, intent);
        assertEquals(map.getString(R.string.mappa_percorso), ((TextView) map.findViewById(R.id.textViewActionBarTitle)).getText().toString());
        // Two pins, one for each of the route's categories, as on the route's image map.
        assertEquals(2, ((ViewGroup) map.findViewById(R.id.layoutPins)).getChildCount());
        ImageView image = map.findViewById(R.id.imageViewMappa);
        // The map image is set asynchronously, so the test only waits for a drawable to arrive.
        idleUntil(() -> image.getDrawable() != null);
    }
}
