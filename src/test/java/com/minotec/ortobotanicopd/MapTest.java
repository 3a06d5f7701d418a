/*
 * Tests the map views of the route, category and plant screens under Robolectric, and the location
 * permission. route10 sets the selected route in OrtoBotanicoApplication before building
 * PercorsiActivity with a pager mode, page and nid. showMap taps the map button, waits for the
 * fragment tagged "CustomMapFragment" to have a view, then asks it for its GoogleMap and waits for
 * the callback. Markers and info window texts are read from that map; the category tests wait for
 * the stop list before showing the map.
 */
package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.map.CustomMapFragment;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapTest extends StandIn {

    @Before
    public void downloadTheGarden() throws Exception {
        // Loads the garden data before every test, since route10 and the plant lookups read it.
        startFromSplash();
    }

    private static PercorsiActivity route10(int mode, int page, String nid) {
        // Set before the build so the selected route is already in place when the activity's setup
        // runs.
        OrtoBotanicoApplication.percorso_selected = OrtoBotanicoApplication.tassonomia.percorsi.get(0);
        return Robolectric.buildActivity(PercorsiActivity.class, new Intent()
                .putExtra(PercorsiActivity.INDICE_VISUALIZZAZIONE_PAGER, mode)
                .putExtra(PercorsiActivity.POSIZIONE_PAGER, page)
                .putExtra(PercorsiActivity.NID_SELEZIONE, nid)).setup().get();
    }

    /** Toggles the map on and returns it once the fragment has handed it over. */
    private static GoogleMap showMap(FragmentActivity activity) throws InterruptedException {
        activity.findViewById(R.id.actionBarMappa).performClick();
        idleUntil(() -> mapFragment(activity) != null && mapFragment(activity).getView() != null);
        // getMapAsync delivers the map through a callback, so the reference is filled there and
        // the test waits again for it.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        mapFragment(activity).getMapAsync(map::set);
        idleUntil(() -> map.get() != null);
        return map.get();
    }

    private static CustomMapFragment mapFragment(FragmentActivity activity) {
        return (CustomMapFragment) activity.getSupportFragmentManager().findFragmentByTag("CustomMapFragment");
    }

    private static String infoWindowText(GoogleMap map, Marker marker, int id) {
        // Has the map's info window adapter build the window for a marker, then reads one of its
        // text views, so the tests check the text a user would see.
        return ((TextView) map.getInfoWindowAdapter().getInfoWindow(marker).findViewById(id)).getText().toString();
    }

    @Test
    public void routeMapMarksItsLocatedCategoriesAndATapOpensThatCategory() throws Exception {
        PercorsiActivity routes = route10(PercorsiActivity.VISUALIZZA_PAGER_PERCORSI, 0, "1");
        GoogleMap map = showMap(routes);
        assertEquals(routes.getString(R.string.percorso_map), routes.textViewActionBarTitle.getText().toString());
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        // Route 10 has two categories on the image map but only one marker here, for Digestive.
        assertEquals(1, map.getMarkers().size());
        Marker digestive = map.getMarkers().get(0);
        assertEquals("Digestive", infoWindowText(map, digestive, R.id.textView1));
        LatLngBounds bounds = map.getCameraTargetBounds();
        // The camera target sits at the centre of the bounds the map was limited to.
        assertEquals(bounds.getCenter().latitude, map.getCameraPosition().target.latitude, 1e-9);

        map.getOnInfoWindowClickListener().onInfoWindowClick(digestive);
        Intent category = shadowOf(routes).getNextStartedActivity();
        assertEquals(PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE, category.getIntExtra(PercorsiActivity.INDICE_VISUALIZZAZIONE_PAGER, 0));
        // Digestive is the route's second category, so its info window opens the categories pager
        // at position 1.
        assertEquals(1, category.getIntExtra(PercorsiActivity.POSIZIONE_PAGER, -1));

        // A second tap hides the map container and shows the pager again.
        routes.findViewById(R.id.actionBarMappa).performClick();
        assertEquals(View.GONE, routes.findViewById(R.id.map_container).getVisibility());
        assertEquals(View.VISIBLE, routes.pagerPercorsi.getVisibility());
    }

    @Test
    public void categoryMapMarksItsLocatedStopsAndATapOpensThatStop() throws Exception {
        PercorsiActivity categories = route10(PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE, 0, "10");
        // Waits for the stop list so the category's stops are loaded before the map is shown.
        idleUntil(() -> textView(categories.getWindow().getDecorView(), "Angolo del timo") != null);
        GoogleMap map = showMap(categories);
        assertEquals(1, map.getMarkers().size());
        Marker timo = map.getMarkers().get(0);
        assertEquals("Angolo del timo", infoWindowText(map, timo, R.id.textView1));
        // The info window subtitle gives the plant count, here "1 pianta".
        assertEquals("1 pianta", infoWindowText(map, timo, R.id.custom_info_window_number_of_plants_subtitle));

        map.getOnInfoWindowClickListener().onInfoWindowClick(timo);
        Intent stop = shadowOf(categories).getNextStartedActivity();
        assertEquals(PercorsiActivity.VISUALIZZA_PAGER_TAPPE, stop.getIntExtra(PercorsiActivity.INDICE_VISUALIZZAZIONE_PAGER, 0));
        // Angolo del timo opens the stops pager at position 1.
        assertEquals(1, stop.getIntExtra(PercorsiActivity.POSIZIONE_PAGER, -1));
    }

    @Test
    public void categoryMapMarksTheStopsOfTheCategorySwipedTo() throws Exception {
        PercorsiActivity categories = route10(PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE, 0, "10");
        idleUntil(() -> textView(categories.getWindow().getDecorView(), "Angolo del timo") != null);
        // Moving the pager to the second category before showing the map makes the markers belong
        // to that category.
        categories.pagerPercorsi.setCurrentItem(1);
        GoogleMap map = showMap(categories);
        assertEquals("Vasca della menta", infoWindowText(map, map.getMarkers().get(0), R.id.textView1));
    }

    @Test
    public void plantMapButtonShowsOnlyForALocatedPlantAndMarksIt() throws Exception {
        SchedaPiantaActivity located = Robolectric.buildActivity(SchedaPiantaActivity.class,
                new Intent().putExtra(SchedaPiantaActivity.PIANTA, OrtoBotanicoApplication.getPiantaById("2001"))).setup().get();
        // Plant 2001 has a place, so its map button shows and its marker carries the plant's name;
        // plant 2002 gets no map button.
        assertEquals(View.VISIBLE, located.findViewById(R.id.actionBarMappa).getVisibility());
        GoogleMap map = showMap(located);
        assertEquals("Salvia officinale", map.getMarkers().get(0).getTitle());

        SchedaPiantaActivity unlocated = Robolectric.buildActivity(SchedaPiantaActivity.class,
                new Intent().putExtra(SchedaPiantaActivity.PIANTA, OrtoBotanicoApplication.getPiantaById("2002"))).setup().get();
        assertEquals(View.GONE, unlocated.findViewById(R.id.actionBarMappa).getVisibility());
    }

    @Test
    public void myLocationTurnsOnOnlyOnceTheLocationPermissionIsGranted() throws Exception {
        PercorsiActivity routes = route10(PercorsiActivity.VISUALIZZA_PAGER_PERCORSI, 0, "1");
        GoogleMap map = showMap(routes);
        // Showing the map is what asks for fine location.
        String[] asked = shadowOf(routes).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        int code = shadowOf(routes).getLastRequestedPermission().requestCode;

        // The activity-level request code carries extra bits above the low 16, and masking them
        // off recovers the code the fragment asked with.
        mapFragment(routes).onRequestPermissionsResult(code & 0xffff, asked, new int[] {PackageManager.PERMISSION_DENIED});
        assertFalse(map.isMyLocationEnabled());

        // The permission is granted to the application before the granted result is delivered, and
        // only then does my-location turn on.
        shadowOf(routes.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mapFragment(routes).onRequestPermissionsResult(code & 0xffff, asked, new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(map.isMyLocationEnabled());
    }
}
