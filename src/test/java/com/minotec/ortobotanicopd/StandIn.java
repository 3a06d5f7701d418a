package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gardenserver.GardenServer;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: the stand-in service runs on this machine before the app is created,
 * and the app's start through its splash.
 */
abstract class StandIn {
    private static GardenServer server;

    /** Starts the stand-in service once; the app finds it through the ortobotanico.ws.url setting. */
    @BeforeClass
    public static synchronized void startService() throws Exception {
        service();
    }

    /** The host's part that Robolectric leaves out: it creates the providers that the manifest declares. */
    @Before
    @SuppressWarnings("unchecked")
    public void installManifestProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
        for (ProviderInfo provider : info.providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    /**
     * Each test's app is a new process on a device, but Robolectric keeps static singletons: the
     * local broadcast manager must not hand the next app's broadcasts to this one's receivers.
     */
    @After
    public void forgetTheLocalBroadcastManager() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static synchronized GardenServer service() throws Exception {
        if (server == null) {
            server = startServer(GardenServer.settings());
            System.setProperty("ortobotanico.ws.url", "http://localhost:" + server.port() + "/ws/");
        }
        return server;
    }

    static GardenServer startServer(Properties settings) throws Exception {
        GardenServer garden = new GardenServer(settings);
        garden.start(0);
        return garden;
    }

    /** Runs the main looper until the condition holds, while background tasks finish. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The first visible TextView, at any depth, whose text is the given one, or null. */
    static TextView textView(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the launcher activity and runs it until its login and downloads have ended. */
    static SplashActivity splashDownloaded() throws Exception {
        SplashActivity.tassonomia_downloaded = false;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(() -> SplashActivity.tassonomia_downloaded);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    /** The app's start: the splash downloads, waits its 10 s and opens the home screen. */
    static Intent startFromSplash() throws Exception {
        SplashActivity splash = splashDownloaded();
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        return shadowOf(splash).getNextStartedActivity();
    }
}
