package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, not part of the test run: Robolectric plays the host, starting the
 * launcher activity against the stand-in service, letting the clock run until the home screen
 * shows (tapping the first-run text size wizard's confirm as a visitor would), then printing the
 * screen's texts and writing target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends StandIn {

    @Test
    public void start() throws Exception {
        Intent home = startFromSplash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent wizard = shadowOf(main).getNextStartedActivity();
        if (wizard != null) {
            Robolectric.buildActivity(FontWizardActivity.class, wizard).setup().get()
                    .findViewById(R.id.layoutConfermaProfilo).performClick();
            shadowOf(main).receiveResult(wizard, Activity.RESULT_OK, null);
        }

        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        System.out.println("Home screen texts:");
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
