/*
 * Runs the splash screen under Robolectric and checks what it does in each case. On success it
 * checks the progress bar, the stored taxonomy, the plant lookups, and the switch to MainActivity
 * after ten seconds of main-looper time. When the server refuses the login or serves a malformed
 * garden, it checks for the no-connection toast and that nothing opens. Both failing cases copy
 * GardenServer.settings(), change one property and pass it to
 * staysOnTheSplashWithTheNoConnectionMessage, which starts the server and always stops it in
 * finally.
 */
package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.database.LocaleDataBaseManager;
import com.minotec.ortobotanicopd.utilities.WebServices;

import gardenserver.GardenServer;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandIn {

    @Test
    public void splashDownloadsTheGardenAndOpensHomeAfterTenSeconds() throws Exception {
        SplashActivity splash = StandIn.splashDownloaded();

        ProgressBar progress = splash.findViewById(R.id.progressBarSplash);
        // dimensione_tassonomia is a string of kilobytes while the bar's maximum is in bytes, so a
        // value of "40" must give a maximum of 40960.
        int kilobytes = Integer.parseInt(OrtoBotanicoApplication.loginModel.dimensione_tassonomia);
        assertEquals(kilobytes * 1024, progress.getMax());
        assertTrue(progress.getProgress() > 0);
        // Reads the taxonomy back from preferences rather than memory, so this checks what was
        // saved.
        assertEquals(2, OrtoBotanicoApplication.getTassonomiaObjFromPrefs(splash).area.size());
        assertEquals("Salvia officinale", OrtoBotanicoApplication.getPiantaById("2001").nome);
        assertEquals("Salvia officinalis", OrtoBotanicoApplication.getPiantaById("2001").nomeScientifico);

        // Looper time is advanced by hand: nothing has started after 9 s, and one more second must
        // start MainActivity, which puts the delay in (9 s, 10 s]. peek leaves the intent queued,
        // so getNextStartedActivity below still finds it.
        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void anOlderDatabaseIsMigratedWhenTheAppStartsAgain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Copies the locale.db asset over the app's database file, so the manager opened below
        // works on that file and not on a fresh one.
        try (InputStream asset = app.getAssets().open("locale.db")) {
            Files.copy(asset, app.getDatabasePath("locale.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The static manager is replaced so that the app's lookups go through the copied file.
        OrtoBotanicoApplication.dbLocaleManager = new LocaleDataBaseManager(app);
        OrtoBotanicoApplication.dbLocaleManager.open();
        StandIn.splashDownloaded();
        // The lookup passing after a new download shows the copied database took the new data.
        assertEquals("Salvia officinalis", OrtoBotanicoApplication.getPiantaById("2001").nomeScientifico);
    }

    @Test
    public void refusedLoginShowsTheNoConnectionMessageAndStaysOnTheSplash() throws Exception {
        Properties settings = GardenServer.settings();
        // The server expects a password the app does not send, so it refuses the login.
        settings.setProperty("password", "another-password");
        staysOnTheSplashWithTheNoConnectionMessage(settings);
    }

    @Test
    public void gardenWithAnEntryThatIsNotAnObjectShowsTheNoConnectionMessage() throws Exception {
        Properties settings = GardenServer.settings();
        Path garden = Files.createTempFile("garden", ".json");
        // Inserts the string "broken" as the first element of the Piante array. The replace only
        // matches if the data file opens that array exactly as "\"Piante\": [" plus a newline;
        // otherwise the served garden is unchanged.
        Files.writeString(garden, Files.readString(Paths.get(settings.getProperty("data"))).replace("\"Piante\": [\n", "\"Piante\": [\"broken\",\n"));
        // The server reads the temporary copy, so the shared data file is never altered.
        settings.setProperty("data", garden.toString());
        staysOnTheSplashWithTheNoConnectionMessage(settings);
    }

    private static void staysOnTheSplashWithTheNoConnectionMessage(Properties settings) throws Exception {
        GardenServer refusing = startServer(settings);
        try {
            // baseUrl is static, so this server's address stays set for any test that runs later.
            WebServices.baseUrl = "http://localhost:" + refusing.port() + "/ws/";
            // The static flag is reset before the activity is built, so a value left by an earlier
            // test in the same JVM cannot carry over.
            SplashActivity.tassonomia_downloaded = false;
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Waits until any toast exists; its text is checked on the next line.
            idleUntil(() -> ShadowToast.getLatestToast() != null);

            assertEquals(splash.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
            // Fifteen seconds is past the ten a successful start needs, yet no activity may start
            // and the splash must not finish.
            shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
            assertNull(shadowOf(splash).peekNextStartedActivity());
            assertFalse(splash.isFinishing());
        } finally {
            refusing.stop();
        }
    }
}
