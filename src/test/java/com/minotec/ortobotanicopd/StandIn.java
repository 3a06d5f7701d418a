package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import gardenserver.GardenServer;

import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;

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
