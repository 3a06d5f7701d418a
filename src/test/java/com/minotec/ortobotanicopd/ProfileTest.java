/*
 * Robolectric tests of the pages reached from the home screen's drawer (profile, settings, opening
 * hours) and of the profile type wizard. Before each test, openTheHome builds the home from the
 * intent the splash starts after downloading from the local GardenServer. fromDrawer then taps the
 * drawer row with a given title and returns the fragment placed in the container. Preferences such
 * as favourites, history and the notification flag are written before a page is opened, so the
 * page is built from them. Assertions read stored preferences, the activities and services
 * started, and the profile choice the server recorded.
 */
package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.model.MenuElement;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.Utilities;

import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Extending StandIn means the server, the manifest's providers and the broadcast-manager reset are
 * in place around every test here.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends StandIn {
    /**
     * Rebuilt before each test; fromDrawer and every assertion on the drawer pages read their
     * views from this activity.
     */
    private MainActivity main;

    @Before
    public void openTheHome() throws Exception {
        // Runs the splash through its downloads and its 10 s wait, and keeps the intent it started
        // for the home, so the home gets the extras the splash would pass.
        Intent home = startFromSplash();
        // Written before the home is built, so the home starts with a size preference already
        // stored; a later test expects the size button to replace it with BIG.
        OrtoBotanicoApplication.setSizeToPrefs(org.robolectric.RuntimeEnvironment.getApplication(), "NORMAL");
        main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
    }

    /** Opens the drawer and taps the row with the given title; returns the fragment shown. */
    private Fragment fromDrawer(String title) throws InterruptedException {
        main.findViewById(R.id.actionBarHome).performClick();
        // The menu's adapter must exist before the loop below can read row titles, so the looper
        // is run until both the list and its adapter are there.
        idleUntil(() -> main.findViewById(R.id.listViewMenu) != null
                && ((ListView) main.findViewById(R.id.listViewMenu)).getAdapter() != null);
        ListView menu = main.findViewById(R.id.listViewMenu);
        // The loop does not stop at a match, so every row with that title is clicked; with no
        // match nothing is clicked and the container's current fragment is returned.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((MenuElement) menu.getAdapter().getItem(i)).info.titolo.equals(title)) {
                // getChildAt(i) is taken as the row for adapter position i, which holds only while
                // the list shows its rows from the first one without scrolling.
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
            }
        }
        // Running the main looper commits the fragment transaction the click queued; without it
        // findFragmentById would return the previous fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * Appends each plant id to the stored history in argument order, all tied to the taxonomy's
     * first route.
     */
    private static void keep(String... piante) {
        for (String nid : piante) {
            Utilities.setPiantaToCronologiaPrefs(org.robolectric.RuntimeEnvironment.getApplication(), nid, OrtoBotanicoApplication.tassonomia.percorsi.get(0));
        }
    }

    @Test
    public void drawerShowsProfileSettingsAndInfoAndHomeUncoversTheTiles() throws Exception {
        assertEquals("ProfiloActivity", fromDrawer("Profilo").getClass().getSimpleName());
        assertEquals("ImpostazioniActivity", fromDrawer("Impostazioni").getClass().getSimpleName());
        assertEquals("InfoActivity", fromDrawer("Orari").getClass().getSimpleName());
        // Choosing Home hides the fragment container and shows the tile layout beneath it.
        fromDrawer("Home");
        assertEquals(View.GONE, main.findViewById(R.id.fragmentContainer).getVisibility());
        assertTrue(main.findViewById(R.id.relativeLayout1).isShown());
    }

    @Test
    public void infoPageShowsItsSubInfoInOrder() throws Exception {
        View info = fromDrawer("Orari").getView();
        ViewGroup list = info.findViewById(R.id.layoutIntoNotifyScrollView);
        assertEquals("Inverno", ((TextView) list.getChildAt(0).findViewById(R.id.textViewTitolo)).getText().toString());
        assertEquals("Estate", ((TextView) list.getChildAt(1).findViewById(R.id.textViewTitolo)).getText().toString());
        // The description is given to the WebView through loadDataWithBaseURL, so the shadow's
        // last loaded data is that entry's text.
        assertEquals("9-17, ridotto 50%", shadowOf((WebView) list.getChildAt(0).findViewById(R.id.wvDescrizione)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void profileListsNewestFirstOpensRowsAndDeletesKeepingTheStoredOrder() throws Exception {
        // One favourite stop tied to the route at index 1, plus three history plants; the page
        // opens on the favourites list, hence one row.
        Utilities.setPreferitoToPrefs(main.getApplicationContext(), "1499", "TIPO_PREF_TAPPA", OrtoBotanicoApplication.tassonomia.percorsi.get(1));
        keep("2001", "2003", "2005");
        View profile = fromDrawer("Profilo").getView();
        ViewGroup rows = profile.findViewById(R.id.layoutElementiScroll);
        assertEquals(1, rows.getChildCount());
        rows.getChildAt(0).findViewById(R.id.rootForm).performClick();
        Intent stop = shadowOf(main).getNextStartedActivity();
        assertEquals("1499", ((Tappa) stop.getSerializableExtra("TAPPA")).nid);
        // The stop page receives the favourite's route colour as a separate extra next to the
        // Tappa.
        assertEquals("6A1B9A", stop.getStringExtra("COLORE_PERCORSO"));

        // Switches the same row container to the history list; the top row is expected to be the
        // newest plant, while preferences keep insertion order.
        profile.findViewById(R.id.layoutCronologia).performClick();
        assertEquals("Belladonna", ((TextView) rows.getChildAt(0).findViewById(R.id.nome_pianta)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.rootForm).performClick();
        assertEquals(SchedaPiantaActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Edit mode shows a delete box on each row; marking the second row and pressing
        // delete-selected removes only that row.
        profile.findViewById(R.id.actionBarModifica).performClick();
        rows.getChildAt(1).findViewById(R.id.imageViewElimina).performClick();
        profile.findViewById(R.id.sticky_elimina_selezionati).performClick();
        assertEquals(2, rows.getChildCount());
        assertEquals("Belladonna", ((TextView) rows.getChildAt(0).findViewById(R.id.nome_pianta)).getText().toString());
        // The stored array still starts with the first plant written, so deleting from the shown
        // list does not reorder storage.
        assertEquals("2001", OrtoBotanicoApplication.getCronologiaObjFromPrefs(main).array_cron_elements.get(0).nid);

        // Empty-all clears both the shown rows and the stored history.
        profile.findViewById(R.id.sticky_svuota_tutto).performClick();
        assertEquals(0, rows.getChildCount());
        assertEquals(0, OrtoBotanicoApplication.getCronologiaObjFromPrefs(main).array_cron_elements.size());
    }

    @Test
    public void stopWithoutRouteOpensAndAMarkOutlastsDone() throws Exception {
        // A favourite stored with a null route must still open its stop page.
        Utilities.setPreferitoToPrefs(main.getApplicationContext(), "1499", "TIPO_PREF_TAPPA", null);
        View profile = fromDrawer("Profilo").getView();
        ViewGroup rows = profile.findViewById(R.id.layoutElementiScroll);
        rows.getChildAt(0).findViewById(R.id.rootForm).performClick();
        assertEquals("1499", ((Tappa) shadowOf(main).getNextStartedActivity().getSerializableExtra("TAPPA")).nid);

        profile.findViewById(R.id.actionBarModifica).performClick();
        rows.getChildAt(0).findViewById(R.id.imageViewElimina).performClick();
        // Pressing done leaves edit mode; entering edit mode again must still show the row's box
        // as selected.
        profile.findViewById(R.id.layoutFatto).performClick();
        profile.findViewById(R.id.actionBarModifica).performClick();
        ImageView box = rows.getChildAt(0).findViewById(R.id.imageViewElimina);
        assertEquals(R.drawable.cella_selez, shadowOf(box.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void languageTogglesStoreTheChoiceAndRestartInThatLanguage() throws Exception {
        View settings = fromDrawer("Impostazioni").getView();
        ((ToggleButton) settings.findViewById(R.id.checkBoxNotificheLingua)).setChecked(false);
        // Unchecking the language toggle stores false, switches the runtime language to en and
        // restarts the app through the splash.
        assertFalse(OrtoBotanicoApplication.getLinguaFromPrefs(main));
        assertEquals("en", OrtoBotanicoApplication.currentLanguage);
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ((ToggleButton) settings.findViewById(R.id.checkBoxNotificheLinguaBis)).setChecked(false);
        // The second toggle writes the opposite value, storing true and switching back to it.
        assertTrue(OrtoBotanicoApplication.getLinguaFromPrefs(main));
        assertEquals("it", OrtoBotanicoApplication.currentLanguage);
    }

    @Test
    public void textSizeAndApiTogglesStoreTheirValueAndRestartTheApp() throws Exception {
        View settings = fromDrawer("Impostazioni").getView();
        // The size and API toggles end the process with System.exit; this manager turns the exit
        // into a SecurityException so the test keeps running, and permits every other check so the
        // previous manager can be restored.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
            @Override public void checkPermission(Permission perm) { }
        });
        try {
            try {
                // If the click exits, the exception must carry status 0; if it does not, the
                // assertions below still run.
                settings.findViewById(R.id.checkBoxNotificheSizeGrande).performClick();
            } catch (SecurityException exited) {
                assertEquals("exit 0", exited.getMessage());
            }
            // The new size and the restart intent are checked after the exit, so both happen
            // before it.
            assertEquals("BIG", OrtoBotanicoApplication.getSizeFromPrefs(main));
            assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            try {
                ((ToggleButton) settings.findViewById(R.id.toogleDev)).setChecked(false);
            } catch (SecurityException exited) {
                assertEquals("exit 0", exited.getMessage());
            }
            assertFalse(OrtoBotanicoApplication.getDevAPIFromPrefs(main));
        } finally {
            // Restored in finally so later tests run under the previous manager even if an
            // assertion fails.
            System.setSecurityManager(previous);
        }
    }

    @Test
    public void notificationsToggleStoresTheFlagAndStartsTheBeaconServiceWithBluetoothOn() throws Exception {
        // Bluetooth LE support and an enabled adapter are set so turning notifications on can
        // start the beacon service.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Starting from false makes checking the toggle a change that the page must handle.
        OrtoBotanicoApplication.setNotificheToPrefs(main, false);
        View settings = fromDrawer("Impostazioni").getView();
        ToggleButton notifiche = settings.findViewById(R.id.checkBoxNotificheBeacon);
        notifiche.setChecked(true);
        assertTrue(OrtoBotanicoApplication.getNotificheFromPrefs(main));
        assertEquals("com.minotec.ortobotanicopd.ibeacon.IBeaconService",
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
        notifiche.setChecked(false);
        assertFalse(OrtoBotanicoApplication.getNotificheFromPrefs(main));
        // The first started service was consumed above; after unchecking, no further service may
        // have been started.
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }

    @Test
    public void profileWizardPagesTheTypesAndSendsTheChosenOne() throws Exception {
        ProfiloWizardActivity wizard = Robolectric.buildActivity(ProfiloWizardActivity.class).setup().get();
        wizard.findViewById(R.id.layoutFrecciaDestra).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The right arrow advances the type pager from page 0 to page 1.
        assertEquals(1, ((android.support.v4.view.ViewPager) wizard.findViewById(R.id.pagerProfili)).getCurrentItem());
        wizard.findViewById(R.id.layoutConfermaProfilo).performClick();
        // Confirming saves the type only after the request to the server, so the looper is run
        // until the stored type stops being 0.
        idleUntil(() -> OrtoBotanicoApplication.getProfiloTypeFromPrefs(wizard) != 0);
        assertEquals(20, OrtoBotanicoApplication.getProfiloTypeFromPrefs(wizard));
        // The server's record for the logged-in token must hold the same value that was stored
        // locally.
        assertEquals("20", service().profiloScelto(OrtoBotanicoApplication.loginModel.token));

        ProfiloWizardActivity closed = Robolectric.buildActivity(ProfiloWizardActivity.class).setup().get();
        closed.findViewById(R.id.layoutChiudiWizard).performClick();
        // Closing the wizard stores 30 and finishes it.
        assertEquals(30, OrtoBotanicoApplication.getProfiloTypeFromPrefs(closed));
        assertTrue(closed.isFinishing());

        // With the taxonomy cleared from memory and preferences and the type reset to 0, the
        // wizard has no types to page through; confirming then stores 30, the same as closing.
        OrtoBotanicoApplication.tassonomia = null;
        main.getSharedPreferences(OrtoBotanicoApplication.TASSONOMIA_PREFS, 0).edit().clear().commit();
        OrtoBotanicoApplication.setProfiloTypeToPrefs(main, 0);
        ProfiloWizardActivity noTypes = Robolectric.buildActivity(ProfiloWizardActivity.class).setup().get();
        noTypes.findViewById(R.id.layoutConfermaProfilo).performClick();
        assertEquals(30, OrtoBotanicoApplication.getProfiloTypeFromPrefs(noTypes));
        assertTrue(noTypes.isFinishing());
    }
}
