/*
 * Checks the detail screens under Robolectric: the plant sheet, the read-more pages, the photo and
 * video gallery, favourites, the video rows and the image sample-size helper. Each test first
 * loads the garden data with startFromSplash. plantSheet opens SchedaPiantaActivity with the
 * Pianta that getPiantaById returns. readMore opens LeggiInfoActivity with a pager index and an
 * nid; the tests use 0 for an area, 1 for a route, 2 for a category and 3 for a stop. Favourites
 * and the history are read back through OrtoBotanicoApplication's preference getters, so what one
 * screen writes is visible from any later one.
 */
package com.minotec.ortobotanicopd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.Tappa;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest extends StandIn {

    @Before
    public void downloadTheGarden() throws Exception {
        // Loads the garden data before every test, so getPiantaById and getTappaById find the ids
        // used below.
        startFromSplash();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View shown(Activity activity, String text) throws InterruptedException {
        // Waits until the text is laid out, then looks it up again to return it, since the wait
        // condition cannot return what it found.
        idleUntil(() -> textView(activity.getWindow().getDecorView(), text) != null);
        return textView(activity.getWindow().getDecorView(), text);
    }

    private static SchedaPiantaActivity plantSheet(String nid) {
        // The Pianta is looked up in the loaded data and sent as the PIANTA extra, the same way a
        // stop page sends it.
        return open(SchedaPiantaActivity.class, new Intent().putExtra(SchedaPiantaActivity.PIANTA, OrtoBotanicoApplication.getPiantaById(nid)));
    }

    @Test
    public void plantSheetShowsTheDetailAndGoesIntoTheHistory() throws Exception {
        SchedaPiantaActivity sheet = plantSheet("2001");
        shown(sheet, "Salvia officinale");
        View root = sheet.getWindow().getDecorView();
        assertNotNull(textView(root, "Medicinale"));
        assertNotNull(textView(root, "Cucina"));
        assertEquals("In pericolo", ((TextView) sheet.findViewById(R.id.textViewEndangered)).getText().toString());
        ViewGroup strip = sheet.findViewById(R.id.layoutIntoHorizontalScrollFotoPianta);
        // Plant 2001's strip holds five thumbnails.
        assertEquals(5, strip.getChildCount());
        ImageView image = sheet.findViewById(R.id.imageViewPianta1);
        idleUntil(() -> image.getDrawable() != null);
        // The 480x320 photo is wider than the screen, so its own bounds make it decode at half.
        assertEquals(240, ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        // Opening the sheet is enough to put the plant first in the stored history.
        assertEquals("2001", OrtoBotanicoApplication.getCronologiaObjFromPrefs(sheet).array_cron_elements.get(0).nid);

        ((View) textView(root, "Aiuola della salvia").getParent()).performClick();
        Intent stop = shadowOf(sheet).getNextStartedActivity();
        assertEquals(TappaSingolaActivity.class.getName(), stop.getComponent().getClassName());
        // The plant's stop link opens TappaSingolaActivity with stop 1496 and its route colour
        // "2E7D32", the extras that BrowseTest builds by hand.
        assertEquals("1496", ((Tappa) stop.getSerializableExtra("TAPPA")).nid);
        assertEquals("2E7D32", stop.getStringExtra("COLORE_PERCORSO"));
    }

    @Test
    public void plantWhoseImageIsAGifShowsItAnimated() throws Exception {
        SchedaPiantaActivity sheet = plantSheet("2002");
        shown(sheet, "Salvia sclarea");
        GifImageView gif = sheet.findViewById(R.id.gifPianta1);
        // The GIF is decoded asynchronously, so the wait ends only once a width greater than zero
        // is known.
        idleUntil(() -> gif.getGifWidth() > 0);
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(480, gif.getGifWidth());
        assertNotNull(gif.getDrawable());
    }

    @Test
    public void favouriteIsSavedOnceAndASecondTapSaysSo() throws Exception {
        SchedaPiantaActivity sheet = plantSheet("2003");
        shown(sheet, "Timo serpillo");
        sheet.findViewById(R.id.imageViewPreferiti).performClick();
        // The first tap stores the plant; the second tap stores nothing and shows the
        // already-saved message.
        assertEquals(sheet.getString(R.string.preferito_salvato), ShadowToast.getTextOfLatestToast());
        sheet.findViewById(R.id.imageViewPreferiti).performClick();
        assertEquals(sheet.getString(R.string.preferito_gia_salvato), ShadowToast.getTextOfLatestToast());
        // After two taps there is still a single favourite.
        assertEquals(1, OrtoBotanicoApplication.getArrayPreferitiObjFromPrefs(sheet).array_preferiti.size());

        // A stop page for 1498 has its own favourites button; the entry it saves becomes the
        // second one in the same stored list, typed TIPO_PREF_TAPPA.
        LeggiInfoActivity stopPage = open(LeggiInfoActivity.class, new Intent().putExtra("INDICE_VISUALIZZAZIONE_PAGER", 3).putExtra("NID", "1498"));
        shown(stopPage, "VASCA DELLA MENTA");
        stopPage.findViewById(R.id.imageViewPreferiti).performClick();
        assertEquals(stopPage.getString(R.string.preferito_salvato), ShadowToast.getTextOfLatestToast());
        assertEquals("TIPO_PREF_TAPPA", OrtoBotanicoApplication.getArrayPreferitiObjFromPrefs(sheet).array_preferiti.get(1).tipo_pref);
    }

    private static LeggiInfoActivity readMore(int indice, String nid) {
        return open(LeggiInfoActivity.class, new Intent().putExtra("INDICE_VISUALIZZAZIONE_PAGER", indice).putExtra("NID", nid));
    }

    @Test
    public void readMorePagesShowRouteCategoryAndAreaFromTheService() throws Exception {
        LeggiInfoActivity route = readMore(1, "10");
        shown(route, "PIANTE OFFICINALI");
        assertNotNull(textView(route.getWindow().getDecorView(), "Erbe che curano, dalle aiuole dei semplici."));
        assertEquals(1, ((ViewGroup) route.findViewById(R.id.layoutIntoHorizontalScrollFoto)).getChildCount());
        // The favourites button is hidden on a route page, unlike on the stop page above.
        assertEquals(View.GONE, route.findViewById(R.id.imageViewPreferiti).getVisibility());
        shown(readMore(2, "100"), "AROMATICHE");
        shown(readMore(0, "1"), "ORTO STORICO");

        // For an nid that the data does not hold, the page shows the no-connection toast and
        // leaves the name empty.
        LeggiInfoActivity unknown = readMore(3, "42");
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(unknown.getString(R.string.no_connection_message), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) unknown.findViewById(R.id.textViewNome)).getText().toString());
    }

    @Test
    public void stopPageOpensOneSlotAtATimeAndListsItsVideoRows() throws Exception {
        LeggiInfoActivity stop = readMore(3, "1496");
        shown(stop, "AIUOLA DELLA SALVIA");
        ViewGroup slots = stop.findViewById(R.id.layoutSlots);
        View storia = slots.getChildAt(0), usi = slots.getChildAt(1);
        // The slots act as an accordion: opening the second slot closes the first.
        storia.findViewById(R.id.layoutIntestazioneSlot).performClick();
        assertEquals(View.VISIBLE, storia.findViewById(R.id.layoutInfoSlot).getVisibility());
        usi.findViewById(R.id.layoutIntestazioneSlot).performClick();
        assertEquals(View.GONE, storia.findViewById(R.id.layoutInfoSlot).getVisibility());
        assertEquals(View.VISIBLE, usi.findViewById(R.id.layoutInfoSlot).getVisibility());
        // The stop's video rows are labelled "LIS" and "Paesaggio sonoro".
        assertNotNull(textView(stop.getWindow().getDecorView(), "LIS"));
        assertNotNull(textView(stop.getWindow().getDecorView(), "Paesaggio sonoro"));
    }

    @Test
    public void galleryOpensAtTheTappedPhotoAndCloses() throws Exception {
        LeggiInfoActivity stop = readMore(3, "1496");
        shown(stop, "AIUOLA DELLA SALVIA");
        ViewGroup strip = stop.findViewById(R.id.layoutIntoHorizontalScrollFoto);
        // Tapping the second thumbnail sends POSITION 1, and the gallery opens on that page.
        strip.getChildAt(1).findViewById(R.id.imageViewFotoScroll).performClick();
        Intent zoom = shadowOf(stop).getNextStartedActivity();
        assertEquals(1, zoom.getIntExtra(ZoomGalleryActivity.POSITION, 0));

        ZoomGalleryActivity gallery = open(ZoomGalleryActivity.class, zoom);
        assertEquals(1, gallery.pagerImmaginiVideo.getCurrentItem());
        shown(gallery, "In fiore");
        ((View) textView(gallery.getWindow().getDecorView(), gallery.getString(R.string.chiudi)).getParent()).performClick();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void plantGalleryVideoOpensItsAddress() throws Exception {
        SchedaPiantaActivity sheet = plantSheet("2001");
        shown(sheet, "Salvia officinale");
        ViewGroup strip = sheet.findViewById(R.id.layoutIntoHorizontalScrollFotoPianta);
        strip.getChildAt(0).findViewById(R.id.imageViewFotoPiantaScroll).performClick();
        ZoomGalleryActivity gallery = open(ZoomGalleryActivity.class, shadowOf(sheet).getNextStartedActivity());
        // The gallery opened from plant 2001's first photo has three pages, and the third one is a
        // video.
        assertEquals(3, gallery.pagerImmaginiVideo.getAdapter().getCount());
        gallery.pagerImmaginiVideo.setCurrentItem(2);
        // Idles so the page chosen by setCurrentItem is built before its "Video" label is looked
        // up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View video = textView(gallery.getWindow().getDecorView(), "Video");
        ((View) video.getParent()).findViewById(R.id.imageViewUrlThumb).performClick();
        Intent play = shadowOf(gallery).getNextStartedActivity();
        // The thumbnail starts a plain VIEW intent with the video's address as its data.
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://www.youtube.com/watch?v=AbCdEfGhIj1", play.getDataString());

        // Plant 2004 has only a video, yet its strip is still visible and holds one entry.
        SchedaPiantaActivity videoOnly = plantSheet("2004");
        shown(videoOnly, "Menta piperita");
        ViewGroup videos = videoOnly.findViewById(R.id.layoutIntoHorizontalScrollFotoPianta);
        assertEquals(View.VISIBLE, videos.getVisibility());
        assertEquals(1, videos.getChildCount());
    }

    @Test
    public void lisVideoRowStartsThePlayerOrShowsTheServiceMissingDialog() throws Exception {
        LeggiInfoActivity stop = readMore(3, "1496");
        View lis = shown(stop, "LIS");
        View row = (View) lis.getParent().getParent();
        // No activity resolves the player yet, so the tap shows the service-missing dialog.
        row.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // This Intent only has the player's shape, so the package manager can be told that an
        // activity resolves it.
        Intent player = YouTubeStandalonePlayer.createVideoIntent(stop, "", "", 0, true, false);
        ResolveInfo youtube = new ResolveInfo();
        youtube.activityInfo = new ActivityInfo();
        youtube.activityInfo.packageName = "com.google.android.youtube";
        youtube.activityInfo.name = "StandalonePlayerActivity";
        shadowOf(stop.getPackageManager()).addResolveInfoForIntent(player, youtube);
        // Clears the earlier dialog, so the dialog checked at the end can only come from the
        // cancelled player result.
        ShadowDialog.reset();
        row.performClick();
        ShadowActivity.IntentForResult started = shadowOf(stop).getNextStartedActivityForResult();
        // The second tap starts the player for a result, with the row's video id as its extra.
        assertEquals("AbCdEfGhIj1", started.intent.getStringExtra(YouTubeStandalonePlayer.EXTRA_VIDEO_ID));
        shadowOf(stop).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tallImageIsSampledByItsSmallerRatio() throws Exception {
        java.io.File tall = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "tall.png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(OrtoBotanicoApplication.mWidthScreen,
                OrtoBotanicoApplication.mHeightScreen * 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", tall);
        // An image exactly as wide as the screen and eight screens tall is expected to get a
        // sample size of 2.
        assertEquals(2, DrawableManager.getSampleSizeOnlineImage(tall.getPath(), false));
    }
}
