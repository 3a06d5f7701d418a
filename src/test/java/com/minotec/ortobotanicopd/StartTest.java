package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandIn {

    @Test
    public void splashDownloadsTheGardenAndOpensHomeAfterTenSeconds() throws Exception {
        SplashActivity splash = StandIn.splashDownloaded();

        ProgressBar progress = splash.findViewById(R.id.progressBarSplash);
        int kilobytes = Integer.parseInt(OrtoBotanicoApplication.loginModel.dimensione_tassonomia);
        assertEquals(kilobytes * 1024, progress.getMax());
        assertTrue(progress.getProgress() > 0);
        assertEquals(2, OrtoBotanicoApplication.getTassonomiaObjFromPrefs(splash).area.size());
        assertEquals("Salvia officinale", OrtoBotanicoApplication.getPiantaById("2001").nome);
        assertEquals("Salvia officinalis", OrtoBotanicoApplication.getPiantaById("2001").nomeScientifico);

        shadowOf(Looper.getMainLooper()).idleFor(9, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
