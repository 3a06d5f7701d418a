/*
 * Tests the home screen under Robolectric: the first-run text-size wizard, the area tiles, the
 * drawer menu, the home without data, and the drawer icon read back from a saved file. There is no
 * shared setup; each test that needs data calls startFromSplash and starts MainActivity with the
 * Intent it returns. Tests that must skip the wizard store the NORMAL size first, because with no
 * size stored the home starts FontWizardActivity and leaves its tiles empty until the wizard
 * returns.
 */
package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.model.MenuElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends StandIn {

    @Test
    public void firstRunAsksForTheTextSizeThenBuildsTheHome() throws Exception {
        // No size has been stored yet, so this opening of the home launches the wizard.
        Intent home = startFromSplash();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        Intent wizard = shadowOf(main).getNextStartedActivity();
        assertEquals(FontWizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals("", ((TextView) main.findViewById(R.id.textView1)).getText().toString());

        FontWizardActivity fontWizard = Robolectric.buildActivity(FontWizardActivity.class, wizard).setup().get();
        // The right arrow then the confirm button store BIG as the size.
        fontWizard.findViewById(R.id.layoutFrecciaDestra).performClick();
        fontWizard.findViewById(R.id.layoutConfermaProfilo).performClick();
        assertEquals(OrtoBotanicoApplication.Size.BIG.name(), OrtoBotanicoApplication.getSizeFromPrefs(main));

        // Even a cancelled result makes the home fill its tiles.
        shadowOf(main).receiveResult(wizard, Activity.RESULT_CANCELED, null);
        assertEquals("Orto storico", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
    }

    @Test
    public void tilesShowTheAreasAndOpenTheirPageAndTheDrawerListsTheMenu() throws Exception {
        Intent home = startFromSplash();
        // With a size already stored, the home starts no wizard, as the null peek on the next
        // lines shows.
        OrtoBotanicoApplication.setSizeToPrefs(RuntimeEnvironment.getApplication(), "NORMAL");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertEquals("Orto storico", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
        assertEquals("Giardino della biodiversità", ((TextView) main.findViewById(R.id.textView2)).getText().toString());

        // The second tile opens the menu of area "2".
        main.findViewById(R.id.relativeLayout2).performClick();
        Intent area = shadowOf(main).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), area.getComponent().getClassName());
        assertEquals("2", area.getStringExtra("NID_AREA_SCELTA"));

        main.findViewById(R.id.actionBarHome).performClick();
        // The drawer list and its adapter are created after the tap, so the test waits for both
        // before reading the rows.
        idleUntil(() -> main.findViewById(R.id.listViewMenu) != null
                && ((ListView) main.findViewById(R.id.listViewMenu)).getAdapter() != null);
        ListView menu = main.findViewById(R.id.listViewMenu);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            rows.add(((MenuElement) menu.getAdapter().getItem(i)).info.titolo);
        }
        // The drawer rows come in this fixed order.
        assertEquals(List.of("Home", "Profilo", "Orari", "Avviso", "Notifiche", "Impostazioni"), rows);
    }

    @Test
    public void homeWithoutATaxonomyOpensWithEmptyTiles() throws Exception {
        // With no taxonomy and no Intent, setup must still finish and leave the first tile empty.
        OrtoBotanicoApplication.tassonomia = null;
        OrtoBotanicoApplication.setSizeToPrefs(RuntimeEnvironment.getApplication(), "NORMAL");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("", ((TextView) main.findViewById(R.id.textView1)).getText().toString());
    }

    /** The second opening reads the icon that the first one saved to the app's files. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawerInfoIconShowsAgainFromItsSavedFile() throws Exception {
        Intent home = startFromSplash();
        OrtoBotanicoApplication.setSizeToPrefs(RuntimeEnvironment.getApplication(), "NORMAL");
        // Each pass builds a fresh home from the same Intent and waits until the third drawer row
        // shows its icon.
        for (int opening = 0; opening < 2; opening++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
            main.findViewById(R.id.actionBarHome).performClick();
            idleUntil(() -> {
                ListView menu = main.findViewById(R.id.listViewMenu);
                return menu != null && menu.getChildCount() > 2
                        && ((ImageView) menu.getChildAt(2).findViewById(R.id.imageViewIconaElemento)).getDrawable() != null;
            });
        }
    }
}
