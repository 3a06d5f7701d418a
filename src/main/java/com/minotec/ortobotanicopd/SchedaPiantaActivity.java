/*
 * Shows the detail card for one plant: onCreate reads a Pianta from the intent extras, sets up the
 * header bar, loader animation and map button, and starts WebServices.GetPiantaTask with the
 * plant's nid, the scroll view and the loader image. The public static setDatiPianta takes the
 * activity and a DettaglioPianta and fills every section, hiding sections whose data is the string
 * "null" or an empty list, then saves the plant to the history preferences. The static helpers
 * share the static dMan and the static pixel margins, which only onCreate sets, so onCreate must
 * have run before setDatiPianta is called. A scroll listener rebuilds the header on every scroll
 * event and switches between a generic title and the plant name. As a map screen, the activity
 * supplies a single marker for this plant and swaps the header title while the map is shown.
 */
package com.minotec.ortobotanicopd;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.map.CustomMapView;
import com.minotec.ortobotanicopd.map.MapDataProvider;
import com.minotec.ortobotanicopd.map.MapMarkerModel;
import com.minotec.ortobotanicopd.map.MapUtilsKt;
import com.minotec.ortobotanicopd.map.MarkerIconBuilder;
import com.minotec.ortobotanicopd.map.PiantaToMarkerModelMapper;
import com.minotec.ortobotanicopd.model.InfoMinaccia;
import com.minotec.ortobotanicopd.scrollview.NotifyingScrollView;
import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.Categoria;
import com.minotec.ortobotanicopd.utilities.DettaglioPianta;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.GifDataDownloader;
import com.minotec.ortobotanicopd.utilities.Percorso;
import com.minotec.ortobotanicopd.utilities.Pianta;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.Usi_Pianta;
import com.minotec.ortobotanicopd.utilities.Utilities;
import com.minotec.ortobotanicopd.utilities.Video;
import com.minotec.ortobotanicopd.utilities.WebServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Activity that acts as the YouTube init listener, the map data source and the map host screen;
 * the plant it shows comes from the PIANTA extra.
 */
public class SchedaPiantaActivity extends BaseActivity implements
        YouTubePlayer.OnInitializedListener,
        MapDataProvider, CustomMapView {

    /**
     * Intent extra key under which callers put the serializable Pianta that onCreate reads.
     */
    public final static String PIANTA = "PIANTA";

    //LAYOUT
    public RelativeLayout fakeActionBarSchedaPianta;
    /**
     * Assigned again each time setFakeActionBarSchedaPianta runs; setMapToolbarTitle and
     * restoreToolbarTitle also write this view's text.
     */
    public TextView textViewActionBarTitle;
    /**
     * Looked up again on every header rebuild, and each rebuild replaces their click handlers.
     */
    ImageView actionBarBack, actionBarReturnToHome;

    //SCROLLVIEW
    private NotifyingScrollView notifying_scroll_view = null;

    //DATIPOSTITION
    private Pianta pianta = null;

    //MANAGER
    private static DrawableManager dMan;

    //PIXEL

    //Margine di 20dp tra schermo e contenuto
    private static int pixelMargin;
    /**
     * 50dp in pixels; this width is taken off the screen width for gallery photos when the plant
     * has more than one photo.
     */
    private static int pixelMarginNext;
    /**
     * 5dp in pixels; side of the square spacer put after each photo when there are several photos.
     */
    private static int pixelMarginNextPhoto;

    private boolean menuSearch = false;
    /**
     * Built in onCreate and used only by getMapMarkerModelList to turn the plant into a map
     * marker.
     */
    private PiantaToMarkerModelMapper piantaToMarkerModelMapper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class setup runs before any window or view work below.
        super.onCreate(savedInstanceState);
        // The Android API requires this call before setContentView, or it throws; the app draws
        // its own header bar instead of the system title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scheda_pianta);
        // Only the pixel conversions and the marker icon builder use this Resources instance; the
        // locale change below goes through a new lookup.
        Resources resources = getResources();
        // The icon builder needs Resources to load marker drawables, so the mapper can only be
        // made once the activity has a context.
        piantaToMarkerModelMapper = new PiantaToMarkerModelMapper(new MarkerIconBuilder(resources));

        //REGISTRO PIXEL
        pixelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resources.getDisplayMetrics());
        // The int cast truncates; at density 2.0 this gives 100 px, at 2.625 it gives 131 px.
        pixelMarginNext = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, resources.getDisplayMetrics());
        // At density 2.0 this gives 10 px; at 1.5 it gives 7 px after truncation.
        pixelMarginNextPhoto = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());

        // Forces the app language onto this activity's resources, so strings read from here on
        // follow it.
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // currentLanguage is a plain code such as "it"; anything else is passed to Locale as it
        // is.
        conf.locale = new Locale(OrtoBotanicoApplication.currentLanguage);
        // Views inflated by setContentView above keep the strings they already had; the header
        // title set a few lines below and later getString calls use the forced locale.
        res.updateConfiguration(conf, dm);

        // dMan is static, so this new instance replaces the one any earlier plant screen made, and
        // every static helper here uses it.
        dMan = new DrawableManager();

        // getExtras() must not be null here: the launching intent has to carry an extras bundle.
        // The flag defaults to false when only the key is missing.
        menuSearch = getIntent().getExtras().getBoolean("SEARCHMENU", false);

        //SFONDO
        Utilities.setSfondoByStagione((ImageView) findViewById(R.id.imageViewSfondo));

        //REGISTRO POSITION
        pianta = (Pianta) getIntent().getExtras().getSerializable(PIANTA);

        // The scroll view is both watched for scrolling here and handed to the loading task below.
        notifying_scroll_view = (NotifyingScrollView) findViewById(R.id.notifying_scroll_view);
        // The listener compares each vertical scroll offset with the header height and rebuilds
        // the header with the right title.
        notifying_scroll_view.setOnScrollChangedListener(mOnScrollChangedListener);
        // Starts with the generic title, since the view opens at the top with the green background
        // still showing.
        setFakeActionBarSchedaPianta(false);

        //CACHEPARAMS FOTO
        OrtoBotanicoApplication.mImageFetcher.addImageCache(getSupportFragmentManager(), OrtoBotanicoApplication.cacheParams);

        //LOADER
        ImageView imageViewLoader = (ImageView) findViewById(R.id.imageViewLoader);
        // Uses the animation-list drawable as background, so getBackground below returns an
        // AnimationDrawable.
        imageViewLoader.setBackgroundResource(R.drawable.loader_pianta);
        // The cast holds only while loader_pianta is an animation-list drawable; another drawable
        // type throws ClassCastException here.
        loaderAnimation = (AnimationDrawable) imageViewLoader.getBackground();
        // Posted so the animation starts after the view is attached and laid out, not while
        // onCreate is still running.
        imageViewLoader.post(new Runnable() {
            @Override
            public void run() {
                // Reads the field set just above; the runnable runs later on the main thread, by
                // which time the field is assigned.
                loaderAnimation.start();
            }
        });

        // carica la pianta tramite servizi web
        new WebServices.GetPiantaTask(
                this,
                pianta.nid,
                notifying_scroll_view,
                imageViewLoader)
                .execute();

        // The map button is shown only for plants that carry a location model.
        mapMenuItem = findViewById(R.id.actionBarMappa);
        if (pianta.getLocationModel() != null) {
            // Only plants with a location get a listener that shows or hides the map.
            mapMenuItem.setVisibility(View.VISIBLE);
            mapMenuItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Goes through the shared map helper, which uses this activity as the map data
                    // source and screen.
                    MapUtilsKt.toggleGoogleMap(SchedaPiantaActivity.this);
                }
            });
        } else
            mapMenuItem.setVisibility(View.GONE);

        // SCREEN_SEARCH_ID switches to the search-style bar. The -1 default, or any other value,
        // keeps the normal bar.
        int codice = getIntent().getExtras().getInt(UtilKt.EXTRA_PARENT_SCREEN, -1);
        if(codice == UtilKt.SCREEN_SEARCH_ID)
            updateActionBarForSearch();
    }

    /**
     * Set in onCreate before the posted start runs; Java lets onCreate use this field even though
     * it is declared below.
     */
    private AnimationDrawable loaderAnimation;

    /**
     * Turns the header into a search-result header: shows home, hides search and close, and turns
     * the back button into a close icon that ends this screen.
     */
    private void updateActionBarForSearch() {
        findViewById(R.id.actionBarReturnToHome).setVisibility(View.VISIBLE);
        findViewById(R.id.actionBarCerca).setVisibility(View.INVISIBLE);

        // Local lookup that shadows the actionBarBack field; it points to the same view.
        ImageView actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
        findViewById(R.id.actionBarClose).setVisibility(View.INVISIBLE);

        // Only the icon changes here; the view stays the one used as back button.
        actionBarBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_white));
        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() closes just this screen and goes back to the search that opened it.
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // When the map is open, the helper hides it and returns true, so back closes only the map;
        // otherwise normal back handling runs.
        if (MapUtilsKt.hideGoogleMap(this)) return;
        super.onBackPressed();
    }

    /* ----------------------------------------------- FUNZIONI LAYOUT------------------------------------------------- */

    private void setFakeActionBarSchedaPianta(boolean showNomePianta) {
        // Called on every scroll event, so all lookups, sizes, styles and listeners here are
        // applied again each time, not once.
        fakeActionBarSchedaPianta = (RelativeLayout) findViewById(R.id.fakeActionBarSchedaPianta);
        // Height comes from an app-wide constant, the same value the scroll listener compares the
        // offset with.
        fakeActionBarSchedaPianta.getLayoutParams().height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
        fakeActionBarSchedaPianta.setBackgroundColor(getResources().getColor(R.color.green_giardino_orto));
        textViewActionBarTitle = (TextView) findViewById(R.id.textViewActionBarTitle);
        // New params each call keep the title centred in the bar whatever width its text has.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewActionBarTitle.setLayoutParams(params);
        textViewActionBarTitle.setTextColor(getResources().getColor(R.color.white));
        textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
        // Text size comes from an app-wide value, so every screen using that field gets the same
        // title size.
        textViewActionBarTitle.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);

        actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
        actionBarReturnToHome = (ImageView) findViewById(R.id.actionBarReturnToHome);

        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass handler directly, so unlike the hardware back key it does
                // not first try to close the map.
                SchedaPiantaActivity.super.onBackPressed();
            }
        });

        actionBarReturnToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Like back, the home button first closes an open map and stops there.
                if (MapUtilsKt.hideGoogleMap(SchedaPiantaActivity.this)) {
                    return;
                }
                Intent intent = new Intent(SchedaPiantaActivity.this, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in the task, so
                // home returns to that instance and does not stack a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // True once the user has scrolled past the green background; the scroll listener chooses
        // the value.
        if (showNomePianta) {
            // Names longer than 20 characters are cut to their first 19 plus "..."; a 25-character
            // name shows as 22 characters, a 20-character name is shown whole. Upper case uses the
            // default locale.
            textViewActionBarTitle.setText(
                    (pianta.nome.length() > 20) ?
                            pianta.nome.substring(0, 19).toUpperCase() + "..." : pianta.nome.toUpperCase());
        }
        else {
            // Generic header title in the forced locale, used while the content is near the top.
            textViewActionBarTitle.setText(getResources().getString(R.string.scheda));
        }

        ImageView imageViewCerca = (ImageView) findViewById(R.id.actionBarCerca);
        // Search opens a fragment over this screen and does not start a new activity.
        imageViewCerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchFragment.Companion.show(SchedaPiantaActivity.this);
            }
        });
    }

    private String getCurrentScreenTitle() {
        // Reads the title as shown now, which may be the generic title, the plant name or the map
        // title.
        return textViewActionBarTitle.getText().toString();
    }

    /**
     * Public static so it can be called with the activity from outside; it relies on the static
     * dMan and pixel margins set in onCreate. "null" strings and empty lists decide which sections
     * are hidden, and the last step writes the plant into the history preferences with the
     * selected route.
     */
    public static void setDatiPianta(final SchedaPiantaActivity context, final DettaglioPianta dettaglio_pianta) {

        //NOME PIANTA
        TextView textViewNomePianta = (TextView) context.findViewById(R.id.textViewNomePianta);
        textViewNomePianta.setTextColor(context.getResources().getColor(R.color.white));
        textViewNomePianta.setTypeface(OrtoBotanicoApplication.cuprum_regular);
        textViewNomePianta.setTextSize(OrtoBotanicoApplication.mTestoNomePercorso);
        // The body shows the full name; only the header title is cut.
        textViewNomePianta.setText(dettaglio_pianta.nome);

        //IMMAGINE
        final ImageView imageViewPianta1 = (ImageView) context.findViewById(R.id.imageViewPianta1);
        // The GIF view starts hidden and is shown only on the GIF path below.
        final GifImageView gifPianta1 = (GifImageView) context.findViewById(R.id.gifPianta1);
        gifPianta1.setVisibility(View.GONE);

        //SE LA PIANTA HA UN'IMMAGINE PRINCIPALE
        if (!dettaglio_pianta.immagine_principale.equals("null")) {
            // Looked up on the image path but not used by either branch that follows.
            Resources resources = context.getResources();
            // Any URL that contains ".gif" anywhere, not only at the end, takes the animated path.
            if (dettaglio_pianta.immagine_principale.contains(".gif")) {
                gifPianta1.setVisibility(View.VISIBLE);
                // INVISIBLE, not GONE, so the still-image view keeps its place in the layout under
                // the GIF.
                imageViewPianta1.setVisibility(View.INVISIBLE);
                new GifDataDownloader() {
                    @Override
                    protected void onPostExecute(byte[] bytes) {
                        // The downloaded bytes are decoded before the size is read, because
                        // getGifWidth and getGifHeight depend on them.
                        gifPianta1.setBytes(bytes);
                        // Aspect ratio of height to width: a 400x300 GIF gives 0.75.
                        float widthPerRapporto = (float) gifPianta1.getGifHeight() / (float) gifPianta1.getGifWidth();
                        gifPianta1.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen - pixelMargin;
                        // Height follows the width and the ratio: screen 1080 px with a 40 px
                        // margin gives width 1040 and height 780 for ratio 0.75.
                        gifPianta1.getLayoutParams().height = (int) ((float) gifPianta1.getLayoutParams().width * widthPerRapporto);
                        // The hidden image view gets the same size as the GIF, so the space it
                        // keeps matches the animation.
                        imageViewPianta1.getLayoutParams().height = (int) ((float) gifPianta1.getLayoutParams().width * widthPerRapporto);
                        imageViewPianta1.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen - pixelMargin;
                        gifPianta1.startAnimation();
                    }
                }.execute(dettaglio_pianta.immagine_principale);
            } else {
                // Non-GIF images load through the shared DrawableManager at screen width minus the
                // 20dp margin.
                dMan.fetchDrawableOnThread(dettaglio_pianta.immagine_principale, imageViewPianta1, OrtoBotanicoApplication.mWidthScreen - pixelMargin);
            }
        } else {
            // GONE removes the image area completely when there is no main picture.
            imageViewPianta1.setVisibility(View.GONE);
        }

        //BOTTONE PREFERITI
        ImageView imageViewPreferiti = (ImageView) context.findViewById(R.id.imageViewPreferiti);
        // The Italian icon is used only for "it"; every other language gets the English one.
        imageViewPreferiti.setImageResource(OrtoBotanicoApplication.currentLanguage.equals("it") ? R.drawable.preferiti_icon : R.drawable.preferiti_icon_en);
        imageViewPreferiti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the plant's nid with the plant type tag and the route selected at tap
                // time, which may differ from the one at load time.
                Utilities.setPreferitoToPrefs(context.getApplicationContext(), dettaglio_pianta.nid, "TIPO_PREF_PIANTA", OrtoBotanicoApplication.percorso_selected);
            }
        });

        //DESCRIZIONE
        TextView textViewDescrizioneStoria = (TextView) context.findViewById(R.id.textViewDescrizionePianta);
        textViewDescrizioneStoria.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
        textViewDescrizioneStoria.setTypeface(OrtoBotanicoApplication.arial);
        textViewDescrizioneStoria.setTextSize(OrtoBotanicoApplication.mBigTextSize);
        String s = dettaglio_pianta.descrizione;
        // The description is HTML from the data, turned into styled text.
        textViewDescrizioneStoria.setText(Html.fromHtml(s));
        // Without this movement method, links inside the HTML text would show but not respond to
        // taps.
        textViewDescrizioneStoria.setMovementMethod(LinkMovementMethod.getInstance());

        //FOTO E VIDEO
        addFotoPianta(context, dettaglio_pianta);

        //AREA GEOGRAFICA
        RelativeLayout rlTextAreaGeo = (RelativeLayout) context.findViewById(R.id.layTextAreaGeo);
        // Title row and image row of the area section are shown or hidden together.
        RelativeLayout rlImageAreaGeo = (RelativeLayout) context.findViewById(R.id.layImageAreaGeo);
        TextView textViewAreaGeografica = (TextView) context.findViewById(R.id.textViewAreaGeografica);
        textViewAreaGeografica.setTextColor(context.getResources().getColor(R.color.black));
        textViewAreaGeografica.setTextSize(OrtoBotanicoApplication.mBigTextSize);
        textViewAreaGeografica.setText(context.getResources().getString(R.string.textViewAreaGeografica));

        ImageView imageViewAreaGeografica = (ImageView) context.findViewById(R.id.imageViewAreaGeografica);
        // "null" as a string is the marker for a missing map; only then is the section hidden.
        if (!dettaglio_pianta.mappa.equals("null")) {
            // The requested size is the one the layout file gives the image view.
            OrtoBotanicoApplication.mImageFetcher.loadImage(dettaglio_pianta.mappa, imageViewAreaGeografica, imageViewAreaGeografica.getLayoutParams().width, imageViewAreaGeografica.getLayoutParams().height);
        } else {
            // Both rows of the area section go, so no empty header stays behind.
            rlTextAreaGeo.setVisibility(View.GONE);
            rlImageAreaGeo.setVisibility(View.GONE);
        }

        //GRADO MINACCIA
        RelativeLayout rlTextGradoMinaccia = (RelativeLayout) context.findViewById(R.id.layTextGradoMinaccia);
        // All four parts of the threat section are hidden or kept together.
        FrameLayout frameGradiMin1 = (FrameLayout) context.findViewById(R.id.frameGradiMin1);
        LinearLayout linearLayGradiMinaccia = (LinearLayout) context.findViewById(R.id.linearLayGradiMinaccia);
        LinearLayout linearLayNomiGradiMinaccia = (LinearLayout) context.findViewById(R.id.linearLayNomiGradiMinaccia);

        // The threat code uses the same "null" string marker as the images.
        if (dettaglio_pianta.minacce.equals("null")) {
            rlTextGradoMinaccia.setVisibility(View.GONE);
            frameGradiMin1.setVisibility(View.GONE);
            linearLayGradiMinaccia.setVisibility(View.GONE);
            linearLayNomiGradiMinaccia.setVisibility(View.GONE);
        } else {
            TextView textViewGradoMinaccia = (TextView) context.findViewById(R.id.textViewGradoMinaccia);
            textViewGradoMinaccia.setTextColor(context.getResources().getColor(R.color.black));
            textViewGradoMinaccia.setTextSize(OrtoBotanicoApplication.mBigTextSize);
            textViewGradoMinaccia.setText(context.getResources().getString(R.string.textViewGradoMinaccia));
            // Fills the three threat circles and labels from the plant's threat code.
            setMinaccia(context, dettaglio_pianta);
        }

        //USI DELLA PIANTA
        FrameLayout frameUsiPianta1 = (FrameLayout) context.findViewById(R.id.frameUsiPianta1);
        RelativeLayout rlTextUsiPianta = (RelativeLayout) context.findViewById(R.id.layTextUsiPianta);
        FrameLayout frameUsiPianta2 = (FrameLayout) context.findViewById(R.id.frameUsiPianta2);
        LinearLayout layoutIntoHorizontalScrollUsiPianta = (LinearLayout) context.findViewById(R.id.layoutIntoHorizontalScrollUsiPianta);
        // An empty id list hides the whole uses section, both frames included.
        if (dettaglio_pianta.usi_pianta.size() == 0) {
            frameUsiPianta1.setVisibility(View.GONE);
            rlTextUsiPianta.setVisibility(View.GONE);
            frameUsiPianta2.setVisibility(View.GONE);
            layoutIntoHorizontalScrollUsiPianta.setVisibility(View.GONE);
        } else {
            TextView textViewUsiPianta = (TextView) context.findViewById(R.id.textViewUsiPianta);
            textViewUsiPianta.setTextColor(context.getResources().getColor(R.color.black));
            textViewUsiPianta.setTextSize(OrtoBotanicoApplication.mBigTextSize);
            textViewUsiPianta.setText(context.getResources().getString(R.string.textViewUsiPianta));
            // The header is styled first, then one tile per use is added to the horizontal strip.
            addUsiPianta(context, dettaglio_pianta);
        }

        //TAPPE CORRELATE
        TextView textViewTappeCorrelate = (TextView) context.findViewById(R.id.textViewTappeCorrelate);
        // Unlike the other sections, this header is always shown, even when the plant has no
        // related stops.
        textViewTappeCorrelate.setTextColor(context.getResources().getColor(R.color.black));
        textViewTappeCorrelate.setTextSize(OrtoBotanicoApplication.mBigTextSize);
        textViewTappeCorrelate.setText(context.getResources().getString(R.string.textViewTappeCorrelate));
        // Adds one row per related stop and then a closing spacer.
        addTappeCorrelate(context, dettaglio_pianta);

        //VIDEO LIS E PAESAGGI SONORI
        addVideoLisAndPaesaggiSonori(context,
                dettaglio_pianta.video_lis_url, dettaglio_pianta.video_lis_label,
                dettaglio_pianta.audio_p_sonori_url, dettaglio_pianta.audio_p_sonori_label);

        //SALVO LA PIANTA NELLA CRONOLOGIA
        Utilities.setPiantaToCronologiaPrefs(context, dettaglio_pianta.nid, OrtoBotanicoApplication.percorso_selected);
    }

    /**
     * Builds the horizontal media strip: one tile per photo, then one per video, all from the same
     * tile layout.
     */
    private static void addFotoPianta(final SchedaPiantaActivity context, final DettaglioPianta dettaglio_pianta) {
        //ADD FOTO PIANTA
        LinearLayout layoutIntoHorizontalScrollFotoPianta = (LinearLayout) context.findViewById(R.id.layoutIntoHorizontalScrollFotoPianta);
        // Inflater from the system service, used for every tile added below.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The strip is hidden only when there are neither photos nor videos.
        if (dettaglio_pianta.immagini.size() == 0 && dettaglio_pianta.video.size() == 0)
            layoutIntoHorizontalScrollFotoPianta.setVisibility(View.GONE);
        // Photo tiles come first in the strip, in list order.
        for (int i = 0; i < dettaglio_pianta.immagini.size(); i++) {
            // Final copy of the index so the click handler can pass the tapped photo's position to
            // the zoom gallery.
            final int contatore = i;
            String urlFoto = dettaglio_pianta.immagini.get(i).thumbnail;
            // Inflated without a parent, so the tile is attached to the strip with addView below.
            View form_vuoto = inflater.inflate(R.layout.form_foto_pianta, null);
            LinearLayout ll = new LinearLayout(context);
            // A square spacer, 5dp each side, to separate photo tiles.
            LinearLayout.LayoutParams blankSpace = new LinearLayout.LayoutParams(pixelMarginNextPhoto, pixelMarginNextPhoto);
            ll.setLayoutParams(blankSpace);
            // The tile goes in first and its spacer after it, so even the last photo is followed
            // by a spacer.
            layoutIntoHorizontalScrollFotoPianta.addView(form_vuoto);
            // With a single photo no spacer is added at all.
            if (dettaglio_pianta.immagini.size() > 1)
                layoutIntoHorizontalScrollFotoPianta.addView(ll);
            //SE LA FOTO HA UNA MINIATURA
            ImageView imageViewFotoPianta = ((ImageView) form_vuoto.findViewById(R.id.imageViewFotoPiantaScroll));
            // A "null" thumbnail hides the picture but the tile itself is still added.
            if (!urlFoto.equals("null")) {
                // With several photos the target width is screen minus 50dp, with one photo screen
                // minus 20dp: on 1080 px at density 2.0 that is 980 px versus 1040 px.
                dMan.fetchDrawableOnThread(
                        urlFoto,
                        imageViewFotoPianta,
                        (dettaglio_pianta.immagini.size() > 1) ?
                                OrtoBotanicoApplication.mWidthScreen - pixelMarginNext : OrtoBotanicoApplication.mWidthScreen - pixelMargin);

            } else
                ( imageViewFotoPianta).setVisibility(View.GONE);

            // Photo tiles hide the play icon; only video tiles show it.
            ImageView imageViewPlayIcon = (ImageView) form_vuoto.findViewById(R.id.imageViewPlayIcon);
            imageViewPlayIcon.setVisibility(View.GONE);

            // The listener is set even on a hidden picture, but a GONE view gets no taps.
            imageViewFotoPianta.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent zoomIntent = new Intent(context, ZoomGalleryActivity.class);
                    // The index counts every photo, including those whose thumbnail was hidden, so
                    // it matches the position in the full image list.
                    zoomIntent.putExtra("POSITION", contatore);
                    // The whole detail object goes to the gallery, which can then show all images
                    // from it.
                    zoomIntent.putExtra("DETTAGLIO_PIANTA", dettaglio_pianta);
                    context.startActivity(zoomIntent);
                }
            });
        }

        // Video tiles are added after all photo tiles, with no spacer views between them.
        for (int i = 0; i < dettaglio_pianta.video.size(); i++) {
            final Video video = dettaglio_pianta.video.get(i);
            // Same tile layout as the photos; the play icon is what tells a video tile apart.
            View form_video = inflater.inflate(R.layout.form_foto_pianta, null);
            layoutIntoHorizontalScrollFotoPianta.addView(form_video);

            //SE LE VIEW DEL "VIDEO" HANNO UNA FOTO
            ImageView imageViewVideo = ((ImageView) form_video.findViewById(R.id.imageViewFotoPiantaScroll));
            ImageView imageViewPlayIcon = ((ImageView) form_video.findViewById(R.id.imageViewPlayIcon));
            // Video thumbnails use the app's image fetcher, not dMan as the photos do.
            if (!video.thumbnail.equals("null")) {
                // Requested size is the image view's size from the tile layout file.
                OrtoBotanicoApplication.mImageFetcher.loadImage(
                        video.thumbnail,
                        imageViewVideo,
                        imageViewVideo.getLayoutParams().width,
                        imageViewVideo.getLayoutParams().height);
                // The height is then set to the gallery constant, and the width follows from it
                // through the helper.
                Utilities.resizeImageViewFromHeight(imageViewVideo, OrtoBotanicoApplication.ALTEZZA_GALLERY_DETTAGLIO_PIANTA);
                // The play icon shows only when there is a thumbnail under it.
                imageViewPlayIcon.setVisibility(View.VISIBLE);
            } else {
                // With no thumbnail, picture and play icon are both hidden, leaving an empty tile.
                imageViewVideo.setVisibility(View.GONE);
                imageViewPlayIcon.setVisibility(View.GONE);
            }

            imageViewVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW hands the video URL to whatever installed app handles it; the
                    // video is not played inside this screen.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(video.url));
                    context.startActivity(intent);
                }
            });

        }
    }

    //ADD TAPPE CORRELATE
    private static void addTappeCorrelate(final SchedaPiantaActivity context, DettaglioPianta pianta) {

        // Rows are added to the main vertical content, after everything already in it.
        LinearLayout layoutIntoNotifyScrollView = (LinearLayout) context.findViewById(R.id.layoutIntoNotifyScrollView);
        // Inflater used both for the stop rows and for the closing spacer.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //VUOTO SOPRA
        int heightVuotoSopra = (OrtoBotanicoApplication.mHeightScreen * 0) / 100;
        // 90% of the screen width: 972 px on a 1080 px screen.
        int widthFormTappeCorrelate = (OrtoBotanicoApplication.mWidthScreen * 90) / 100;
        // 5% of the screen width as left padding: 54 px on a 1080 px screen.
        int paddingLeftFormTappeCorrelate = (OrtoBotanicoApplication.mWidthScreen * 5) / 100;
        // Each row is 13% of the screen height; on 1920 px, 24960 / 100 gives 249 px after integer
        // division.
        int heightFormTappeCorrelate = (OrtoBotanicoApplication.mHeightScreen * 13) / 100;

        // Resolves the stop ids listed in the plant into full Tappa objects.
        final ArrayList<Tappa> tappe_correlate = OrtoBotanicoApplication.getTappeCorrelate(context, pianta.tappe_correlate);
        // Loops over the resolved stops; an empty list adds no rows, only the spacer below.
        for (int i = 0; i < tappe_correlate.size(); i++) {

            final Tappa tappa_correlata = tappe_correlate.get(i);
            View form_correlato = inflater.inflate(R.layout.form_correlato, null);
            layoutIntoNotifyScrollView.addView(form_correlato);

            //ROOT E MARGINI
            RelativeLayout rootFormCorrelato = (RelativeLayout) form_correlato.findViewById(R.id.rootForm);
            // Full width, fixed height; a new params object each time so rows do not share one.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, heightFormTappeCorrelate);
            rootFormCorrelato.setPadding(paddingLeftFormTappeCorrelate, 0, 0, 0);
            // Side margins come from a dimen resource and are read again on each iteration.
            int notifying_scroll_view_scheda_pianta = (int) context.getResources().getDimension(R.dimen.notifying_scroll_view_scheda_pianta);
            params.setMargins(notifying_scroll_view_scheda_pianta, 0, notifying_scroll_view_scheda_pianta, 0);
            rootFormCorrelato.setLayoutParams(params);

            FrameLayout layoutLineaSinistra = ((FrameLayout) form_correlato.findViewById(R.id.layoutLineaSinistra));
            // The coloured side stripe is 2% of the screen width: 2160 / 100 gives 21 px on a 1080
            // px screen.
            layoutLineaSinistra.getLayoutParams().width = (OrtoBotanicoApplication.mWidthScreen * 2) / 100;
            // Takes the first route listed for the stop in the plant's own list, by the same index
            // i; it relies on the resolved list keeping that order and each stop having at least
            // one route.
            final String colore_primo_percorso_tappa_correlata =
                    OrtoBotanicoApplication.getColorePercorsoById(
                            context, pianta.tappe_correlate.get(i).percorsi.get(0));
            // The colour is stored without "#", so the prefix is added before parsing;
            // Color.parseColor throws IllegalArgumentException on an unknown format.
            layoutLineaSinistra.setBackgroundColor(Color.parseColor("#" + colore_primo_percorso_tappa_correlata));

            FrameLayout layoutLineaAlta = ((FrameLayout) form_correlato.findViewById(R.id.layoutLineaAlta));
            // The top line is shown on every row, so the rows join into one line down the list.
            layoutLineaAlta.setVisibility(View.VISIBLE);
            FrameLayout layoutLineaBassa = ((FrameLayout) form_correlato.findViewById(R.id.layoutLineaBassa));
            // Only the last row shows the bottom line, which closes the line: with three stops,
            // rows 0 and 1 hide it and row 2 shows it.
            if (i < tappe_correlate.size() - 1)
                layoutLineaBassa.setVisibility(View.GONE);
            else
                layoutLineaBassa.setVisibility(View.VISIBLE);

            //NOME TAPPA CORRELATA
            TextView textViewNomeCorrelato = (TextView) form_correlato.findViewById(R.id.textViewNomeCorrelato);
            textViewNomeCorrelato.setTextSize(OrtoBotanicoApplication.mBigTextSize);
            textViewNomeCorrelato.setTextColor(context.getResources().getColor(R.color.black));
            textViewNomeCorrelato.setTypeface(OrtoBotanicoApplication.cuprum_regular);
            textViewNomeCorrelato.setText(tappa_correlata.nome);
            // A fixed width from an app constant, so long names wrap or are clipped in the layout.
            textViewNomeCorrelato.getLayoutParams().width = OrtoBotanicoApplication.LARGHEZZA_MAX_NOME_TAPPA_CORRELATA;

            //SET EVENTO
            form_correlato.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, TappaSingolaActivity.class);
                    intent.putExtra("TAPPA", tappa_correlata);
                    // The row's stripe colour goes along, so the stop screen uses the same route
                    // colour.
                    intent.putExtra("COLORE_PERCORSO", colore_primo_percorso_tappa_correlata);
                    context.startActivity(intent);
                }
            });
        }

        //VUOTO SOTTO
        View form_vuoto = inflater.inflate(R.layout.form_vuoto_bianco, null);
        layoutIntoNotifyScrollView.addView(form_vuoto);
        RelativeLayout rootFormCorrelato = (RelativeLayout) form_vuoto.findViewById(R.id.rootForm);
        // Spacer height is 3% of the screen: 5760 / 100 gives 57 px on a 1920 px screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (OrtoBotanicoApplication.mHeightScreen * 3) / 100);
        // Same side margins as the stop rows, so the spacer lines up with them.
        int notifying_scroll_view_scheda_pianta = (int) context.getResources().getDimension(R.dimen.notifying_scroll_view_scheda_pianta);
        params.setMargins(notifying_scroll_view_scheda_pianta, 0, notifying_scroll_view_scheda_pianta, 0);
        rootFormCorrelato.setLayoutParams(params);
    }


    //ADD USI PIANTA
    private static void addUsiPianta(final SchedaPiantaActivity context, DettaglioPianta pianta) {

        // Tiles are added to the horizontal strip of the uses section.
        LinearLayout layoutIntoHorizontalScrollUsiPianta = (LinearLayout) context.findViewById(R.id.layoutIntoHorizontalScrollUsiPianta);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Tile size is 38% of the width and 18% of the height: on 1080x1920 that is 410x345 px
        // after integer division.
        int larghezza = (OrtoBotanicoApplication.mWidthScreen * 38) / 100;
        int altezza = (OrtoBotanicoApplication.mHeightScreen * 18) / 100;
        // Turns the plant's use ids into full records; only the resolved records get tiles.
        final ArrayList<Usi_Pianta> usi_pianta_list = OrtoBotanicoApplication.getUsiPiantaByIds(context, pianta.usi_pianta);
        for (int i = 0; i < usi_pianta_list.size(); i++) {
            Usi_Pianta up = usi_pianta_list.get(i);
            View form_uso_pianta = inflater.inflate(R.layout.form_uso_pianta, null);
            // Added first and sized after, through its existing layout params.
            layoutIntoHorizontalScrollUsiPianta.addView(form_uso_pianta);

            RelativeLayout rootFormFoto = (RelativeLayout) form_uso_pianta.findViewById(R.id.rootForm);
            rootFormFoto.getLayoutParams().width = larghezza;
            rootFormFoto.getLayoutParams().height = altezza;

            ImageView imageViewUsoPianta = (ImageView) form_uso_pianta.findViewById(R.id.imageViewUsoPianta);
            final String icona = up.icona;
            // A "null" icon hides only the image; the tile and its name stay.
            if (!icona.equals("null")) {
                // Icon loaded at 10% of the screen width: 108 px on a 1080 px screen.
                dMan.fetchDrawableOnThread(icona, imageViewUsoPianta, (OrtoBotanicoApplication.mWidthScreen * 10) / 100);
            } else
                imageViewUsoPianta.setVisibility(View.GONE);

            TextView textViewUsoPianta = (TextView) form_uso_pianta.findViewById(R.id.textViewUsoPianta);
            textViewUsoPianta.setTextSize(OrtoBotanicoApplication.mBigTextSize);
            textViewUsoPianta.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
            // The name is set whatever happened to the icon.
            textViewUsoPianta.setText(up.nome);

        }
    }

    //SET MINACCIA
    private static void setMinaccia(final SchedaPiantaActivity context, DettaglioPianta dettaglio_pianta) {

        // Turns the plant's threat code into an InfoMinaccia holding a level and three labels.
        InfoMinaccia ordine_minaccia = OrtoBotanicoApplication.getOrdineMinacciaByCodice(context, dettaglio_pianta.minacce);

        // Three circles in fixed order; the level chosen below decides which one is red.
        ImageView imageViewEN = (ImageView) context.findViewById(R.id.imageViewEN);
        ImageView imageViewCR = (ImageView) context.findViewById(R.id.imageViewCR);
        ImageView imageViewEW = (ImageView) context.findViewById(R.id.imageViewEW);

        TextView textViewEN = (TextView) context.findViewById(R.id.textViewEN);
        textViewEN.setTypeface(OrtoBotanicoApplication.dinengsc);
        textViewEN.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
        TextView textViewCR = (TextView) context.findViewById(R.id.textViewCR);
        textViewCR.setTypeface(OrtoBotanicoApplication.dinengsc);
        textViewCR.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
        TextView textViewEW = (TextView) context.findViewById(R.id.textViewEW);
        textViewEW.setTypeface(OrtoBotanicoApplication.dinengsc);
        textViewEW.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);

        TextView textViewEndangered = (TextView) context.findViewById(R.id.textViewEndangered);
        textViewEndangered.setTextSize(OrtoBotanicoApplication.mSmallTextSize);
        TextView textViewCritically1 = (TextView) context.findViewById(R.id.textViewCritically1);
        textViewCritically1.setTextSize(OrtoBotanicoApplication.mSmallTextSize);
        TextView textViewCritically2 = (TextView) context.findViewById(R.id.textViewCritically2);
        textViewCritically2.setTextSize(OrtoBotanicoApplication.mSmallTextSize);
        TextView textViewExtinct1 = (TextView) context.findViewById(R.id.textViewExtinct1);
        textViewExtinct1.setTextSize(OrtoBotanicoApplication.mSmallTextSize);
        TextView textViewExtinct2 = (TextView) context.findViewById(R.id.textViewExtinct2);
        textViewExtinct2.setTextSize(OrtoBotanicoApplication.mSmallTextSize);

        // Level 1, 2 or 3 turns the first, second or third circle red with white text and the
        // other two grey with black; any other value keeps the colours from the layout.
        switch (ordine_minaccia.ordine_minaccia_pianta) {
            case 1:
                imageViewEN.setImageResource(R.drawable.cerchio_rosso);
                imageViewCR.setImageResource(R.drawable.cerchio_grigio);
                imageViewEW.setImageResource(R.drawable.cerchio_grigio);

                textViewEN.setTextColor(context.getResources().getColor(R.color.white));
                textViewCR.setTextColor(context.getResources().getColor(R.color.black));
                textViewEW.setTextColor(context.getResources().getColor(R.color.black));

                // The red label for level 1 is textViewEndangered; the two Critically and the two
                // Extinct views turn grey.
                textViewEndangered.setTextColor(context.getResources().getColor(R.color.red_nome_minaccia));
                textViewCritically1.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
                textViewCritically2.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
                textViewExtinct1.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
                textViewExtinct2.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
                break;
            case 2:
                imageViewEN.setImageResource(R.drawable.cerchio_grigio);
                imageViewCR.setImageResource(R.drawable.cerchio_rosso);
                imageViewEW.setImageResource(R.drawable.cerchio_grigio);

                textViewEN.setTextColor(context.getResources().getColor(R.color.black));
                textViewCR.setTextColor(context.getResources().getColor(R.color.white));
                textViewEW.setTextColor(context.getResources().getColor(R.color.black));

                textViewEndangered.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
                // Level 2 turns both Critically label views red, the other three grey.
                textViewCritically1.setTextColor(context.getResources().getColor(R.color.red_nome_minaccia));
                textViewCritically2.setTextColor(context.getResources().getColor(R.color.red_nome_minaccia));
                textViewExtinct1.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
                textViewExtinct2.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
                break;
            case 3:
                imageViewEN.setImageResource(R.drawable.cerchio_grigio);
                imageViewCR.setImageResource(R.drawable.cerchio_grigio);
                imageViewEW.setImageResource(R.drawable.cerchio_rosso);

                textViewEN.setTextColor(context.getResources().getColor(R.color.black));
                textViewCR.setTextColor(context.getResources().getColor(R.color.black));
                textViewEW.setTextColor(context.getResources().getColor(R.color.white));

                textViewEndangered.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
                textViewCritically1.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
                textViewCritically2.setTextColor(context.getResources().getColor(R.color.grigio_testo_edit_text));
                // Level 3 turns both Extinct label views red, the other three grey.
                textViewExtinct1.setTextColor(context.getResources().getColor(R.color.red_nome_minaccia));
                textViewExtinct2.setTextColor(context.getResources().getColor(R.color.red_nome_minaccia));
                break;
            default:
                break;
        }

        // The codes in the circles come from the data, not from the layout, and are set for every
        // level.
        textViewEN.setText(ordine_minaccia.minaccia1.sigla);
        textViewCR.setText(ordine_minaccia.minaccia2.sigla);
        textViewEW.setText(ordine_minaccia.minaccia3.sigla);

        // Only the first view of each label pair gets text here; Critically2 and Extinct2 keep
        // their layout text and get only colour.
        textViewEndangered.setText(ordine_minaccia.minaccia1.nome);
        textViewCritically1.setText(ordine_minaccia.minaccia2.nome);
        textViewExtinct1.setText(ordine_minaccia.minaccia3.nome);
    }

    //Youtube
    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @NotNull
    @Override
    public List<MapMarkerModel> getMapMarkerModelList() {

        // Uses the selected route's colour when there is a route and its colour is not empty;
        // otherwise a fixed fallback colour.
        String colore = OrtoBotanicoApplication.percorso_selected != null
                && !TextUtils.isEmpty(OrtoBotanicoApplication.percorso_selected.colore)
                ? OrtoBotanicoApplication.percorso_selected.colore
                : "036b5a";
        // The map gets a list with exactly one marker, this plant; Collections.singletonList
        // returns a list that cannot be changed.
        return Collections.singletonList(piantaToMarkerModelMapper.map(
                pianta, "#" + colore
        ));
    }

    /**
     * Set in onCreate; visible only for plants with a location model.
     */
    View mapMenuItem;
    /**
     * Empty until setMapToolbarTitle runs; restoreToolbarTitle writes it back.
     */
    private String originalToolabrTitle = "";

    @Override
    public void setMapToolbarTitle() {
        // The current title is saved first, so restoreToolbarTitle can put it back when the map
        // closes.
        originalToolabrTitle = textViewActionBarTitle.getText().toString();
        // Map title in upper case, in the forced locale.
        textViewActionBarTitle.setText(getString(R.string.scheda_pianta_map_title).toUpperCase());
    }

    @Override
    public void restoreToolbarTitle() {
        // Must follow setMapToolbarTitle; before any such call this writes an empty title.
        textViewActionBarTitle.setText(originalToolabrTitle);
    }

    @Override
    public void goTo(@NotNull Categoria categoria) {

    }

    @Override
    public void goTo(@NotNull Percorso percorso, int index) {

    }

    @Override
    public void goToTappa(@NotNull Categoria categoria, int index) {

    }

    /* ----------------------------------------------- FUNZIONI SCROLL VERTICALE ------------------------------------------------- */

    private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
        // Runs on every scroll change, so the whole header setup runs again each time, not only
        // when the side changes.
        @Override
        public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
            //SUPERATO BACKGROUND VERDE
            if (y >= OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR) {
                setFakeActionBarSchedaPianta(true);
            }
            //SOTTO BACKGROUND VERDE
            else {
                // Scrolling back above the threshold brings back the generic title.
                setFakeActionBarSchedaPianta(false);
            }
        }
    };
}
