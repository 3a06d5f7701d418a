/*
 * Shows, in one of three modes chosen by the INDICE_VISUALIZZAZIONE_PAGER extra, the percorsi of
 * an area, the categorie of a percorso or the tappe of a categoria, as a swipeable pager or as a
 * scrollable map image with pins plus a Google map. onCreate reads the extras, setPager fills the
 * pager from a background thread, and setFakeActionBarPercorsi wires the header and the map
 * toggle. Once returnSize supplies the image width, setMappa scales each pin's fractional
 * coordinates into pixels. Tapping a pin or the zoom image relaunches this activity one level
 * deeper, and state comes back through activity results and static OrtoBotanicoApplication fields.
 */
package com.minotec.ortobotanicopd;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.fragment.CategoriaFragment;
import com.minotec.ortobotanicopd.fragment.PercorsoFragment;
import com.minotec.ortobotanicopd.fragment.TappaFragment;
import com.minotec.ortobotanicopd.interfaces.ReturnSizeImageInterface;
import com.minotec.ortobotanicopd.map.CategoriaListToMapMarkerModelListMapper;
import com.minotec.ortobotanicopd.map.CustomMapView;
import com.minotec.ortobotanicopd.map.MapDataProvider;
import com.minotec.ortobotanicopd.map.MapMarkerModel;
import com.minotec.ortobotanicopd.map.MapUtilsKt;
import com.minotec.ortobotanicopd.map.MarkerIconBuilder;
import com.minotec.ortobotanicopd.map.TappaListToMapMarkerModelListMapper;
import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.AlertDialogFragment;
import com.minotec.ortobotanicopd.utilities.Categoria;
import com.minotec.ortobotanicopd.utilities.CategoriaTappa;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.MareAtLog;
import com.minotec.ortobotanicopd.utilities.Percorso;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * Besides being the screen, the activity answers callbacks from its collaborators: it receives the
 * map image width, supplies marker models for the Google map, swaps the header title while that
 * map is shown, and opens the next level when the map asks to go to a percorso, categoria or
 * tappa.
 */
public class PercorsiActivity extends BaseActivity implements ReturnSizeImageInterface, MapDataProvider, CustomMapView {

    /**
     * Intent extra keys. Callers use them to start this activity, and so do the relaunches made
     * from pins, the zoom image and the goTo methods.
     */
    public static final String POSIZIONE_PAGER = "POSIZIONE_PAGER";
    public static final String INDICE_VISUALIZZAZIONE_PAGER = "INDICE_VISUALIZZAZIONE_PAGER";
    public static final String NID_SELEZIONE = "NID_SELEZIONE";
    public static final String NID_SELEZIONE_CAT = "NID_SELEZIONE_CAT";
    public static final String SKIPPED = "SKIPPED";
    public static final String SEARCHMENU = "SEARCHMENU";
    public static final String LETTERA_TAPPA_SELEZIONATA = "LETTERA_TAPPA_SELEZIONATA";
    public static final String SEARCH = "SEARCH";
    public static final String SHOW_MAP = "SHOW_MAP";
    public static final String URL_PIANTA = "URL_PIANTA";
    public static final String SCROLL_X = "SCROLL_X";
    /**
     * Mode values for INDICE_VISUALIZZAZIONE_PAGER. The mode decides which adapter the pager gets,
     * which pins setMappa draws and what the title says. Any other value, including the 0 that a
     * missing extra yields, matches none of the switch cases.
     */
    public static final int VISUALIZZA_PAGER_CATEGORIE = 2;
    public static final int VISUALIZZA_PAGER_PERCORSI = 1;
    public static final int VISUALIZZA_PAGER_TAPPE = 3;
    /**
     * Static, so the lists outlive this instance and are shared with other instances.
     * categorie_by_percorso is written both by setPager's thread and by setMappa's thread, so the
     * last writer wins.
     */
    public static ArrayList<Percorso> percorsi_by_area;
    public static ArrayList<Categoria> categorie_by_percorso;
    public TappePagerAdapter tappeAdapter;
    public Percorso currentPercorso;
    public int currentTappa = 0;
    public CategoriePagerAdapter categorieAdapter;
    public ViewPager pagerPercorsi;
    public CategoriaFragment selectedCategoria;
    public PercorsoFragment selectedPercorso;
    public RelativeLayout fakeActionBarPercorsi;
    public TextView textViewActionBarTitle;
    ImageView actionBarMappa;
    ImageView actionBarReturnToHome;
    ImageView actionBarBack;
    HorizontalScrollView horizontalScrollView1;
    ImageView imageZoom;
    /**
     * The popup that is currently open above a pin. Each pin tap removes it before opening a new
     * one, so one popup is shown at a time.
     */
    View oldOpenedView;
    private CategoriaListToMapMarkerModelListMapper categoriaListToMapMarkerModelListMapper;
    private TappaListToMapMarkerModelListMapper tappaListToMapMarkerModelListMapper;
    /**
     * Mode read from the intent in onCreate and never changed afterwards.
     */
    private int indice_visualizzazione_pager;
    private String lettera_tappa = "";
    private int posizione_pager;
    /**
     * The initializer is overwritten in onCreate, where a missing SKIPPED extra gives false.
     */
    private boolean skipped = true;
    private boolean searchMode = false;
    private boolean menuSearch = false;
    private String nid_selezione = "";
    private String nid_selezione_cat = "";
    private boolean showMap = false;
    /**
     * Pixel size of the map image, set in returnSize. Pin positions are the fractional
     * mappaX/mappaY times these values, so pins built while they are still 0 all land at the
     * origin.
     */
    private int imageHeight;
    private int imageWidth;
    /**
     * Horizontal offset of the map scroll view, taken from the SCROLL_X extra. setMappa reapplies
     * it so a relaunched screen opens at the same part of the map.
     */
    private int scrollX = 0;
    /**
     * Saved by setMapToolbarTitle and put back by restoreToolbarTitle.
     */
    private String originalToolabrTitle = "";
    private DrawableManager dMan;

    private AnimationDrawable loaderAnimation;
    private String url_icona_pianta_percorso_selected = "";
    /**
     * Running index of the pin being built in setMappa. Each pin copies it into currentIndex
     * because the field keeps changing after the listener is created.
     */
    int indice = 0;
    /**
     * X pixel position of each categoria pin, in list order, rebuilt by setMappa.
     * onImageZoomClicked uses it to find the pin nearest the screen center.
     */
    ArrayList<Integer> distance = new ArrayList<>();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView; Android rejects it once content
        // has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_percorsi);
        System.out.println("im here");
        Resources res = getResources();
        // A single icon builder is shared by both marker mappers.
        MarkerIconBuilder markerIconBuilder = new MarkerIconBuilder(res);
        tappaListToMapMarkerModelListMapper = new TappaListToMapMarkerModelListMapper(markerIconBuilder);
        categoriaListToMapMarkerModelListMapper = new CategoriaListToMapMarkerModelListMapper(markerIconBuilder);

        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Forces the app's chosen language onto the resources, so the getString calls that follow
        // resolve in that language whatever the device locale is.
        conf.locale = new Locale(OrtoBotanicoApplication.currentLanguage);
        res.updateConfiguration(conf, dm);
        actionBarMappa = (ImageView) findViewById(R.id.actionBarMappa);
        imageZoom = (ImageView) findViewById(R.id.imageZoom);
        horizontalScrollView1 = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
        currentPercorso = OrtoBotanicoApplication.percorso_selected;
        dMan = new DrawableManager();
        // getExtras() must not be null, so every launch of this screen has to carry extras.
        // Missing int extras read as 0, which makes posizione_pager default to the first page.
        posizione_pager = this.getIntent().getExtras().getInt(POSIZIONE_PAGER);
        scrollX = this.getIntent().getExtras().getInt(SCROLL_X, 0);
        indice_visualizzazione_pager = this.getIntent().getExtras().getInt(INDICE_VISUALIZZAZIONE_PAGER);
        // A missing SKIPPED extra counts as false.
        skipped = this.getIntent().getExtras().getBoolean(SKIPPED, false);
        searchMode = this.getIntent().getExtras().getBoolean(SEARCH, false);
        if (indice_visualizzazione_pager == VISUALIZZA_PAGER_TAPPE) {
            // The selected tappa letter is read only in tappe mode.
            lettera_tappa = this.getIntent().getExtras().getString(LETTERA_TAPPA_SELEZIONATA);
        }

        // NID_SELEZIONE is the id the lists are loaded by: an area in percorsi mode, a percorso in
        // categorie mode, a categoria in tappe mode.
        nid_selezione = this.getIntent().getExtras().getString(NID_SELEZIONE);
        nid_selezione_cat = this.getIntent().getExtras().getString(NID_SELEZIONE_CAT);
        menuSearch = this.getIntent().getExtras().getBoolean(SEARCHMENU, false);

        showMap = this.getIntent().getExtras().getBoolean(SHOW_MAP, false);

        url_icona_pianta_percorso_selected = this.getIntent().getExtras().getString(URL_PIANTA);

        // sfondo
        ImageView sfondo = (ImageView) findViewById(R.id.imageViewSfondo);
        Utilities.setSfondoByStagione(sfondo);

        // setPager must run before setFakeActionBarPercorsi. It assigns pagerPercorsi
        // synchronously, and the action bar setup hides that pager when SHOW_MAP is set.
        setPager();
        setFakeActionBarPercorsi();
        // Registers the shared image fetcher's cache with this activity's fragment manager before
        // any page fragment loads images.
        OrtoBotanicoApplication.mImageFetcher.addImageCache(getSupportFragmentManager(), OrtoBotanicoApplication.cacheParams);

        ImageView image = (ImageView) findViewById(R.id.imageViewSfondoMappa);
        try {
            // Fetches the percorso map image at 90% of the screen height, the same factor
            // returnSize uses for imageHeight, so pins scale to the image as drawn. Any failure,
            // such as no percorso being selected, is printed and the screen goes on without the
            // image.
            new DrawableManager(this).fetchDrawableOnThread(90 * OrtoBotanicoApplication.mHeightScreen / 100, OrtoBotanicoApplication.percorso_selected.mappa, image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (indice_visualizzazione_pager) {
            case VISUALIZZA_PAGER_PERCORSI:
                // The map hint dialog appears only while the preference checked by
                // getCheckDialogStateFromFrefs is false. In categorie mode it also needs skipped
                // to be true, and tappe mode never shows it.
                if (!OrtoBotanicoApplication.getCheckDialogStateFromFrefs(this)) {
                    AlertDialogFragment.newInstance(getString(R.string.custom_alert_maps), R.drawable.ic_alert_map, true)
                            .show(getSupportFragmentManager(), "dialog");
                }
                break;
            case VISUALIZZA_PAGER_CATEGORIE:
                if (skipped && !OrtoBotanicoApplication.getCheckDialogStateFromFrefs(this)) {
                    AlertDialogFragment.newInstance(getString(R.string.custom_alert_maps), R.drawable.ic_alert_map, true)
                            .show(getSupportFragmentManager(), "dialog");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Starts the loader animation, then loads the lists for the current mode on a background
     * thread. UI changes are queued with runOnUiThread, which, called from a non-UI thread, posts
     * them in call order. The adapter is therefore always set before the final runnable selects
     * posizione_pager and hides the loader.
     */
    private void setPager() {
        pagerPercorsi = (ViewPager) findViewById(R.id.pagerPercorsi);
        final ImageView idLoader = (ImageView) findViewById(R.id.imageViewLoader);
        idLoader.setBackgroundResource(R.drawable.loader_pianta);
        loaderAnimation = (AnimationDrawable) idLoader.getBackground();

        // Posted so that the animation starts only after the loader view is attached and laid out.
        idLoader.post(new Runnable() {
            @Override
            public void run() {
                loaderAnimation.start();
            }
        });

        Thread tazza = new Thread(new Runnable() {
            @Override
            public void run() {
                switch (indice_visualizzazione_pager) {
                    case VISUALIZZA_PAGER_CATEGORIE:
                        if (!searchMode) {
                            // Categorie mode outside search: every categoria of the percorso whose
                            // nid was passed in.
                            categorie_by_percorso = OrtoBotanicoApplication.getCategorieByIdPercorso(PercorsiActivity.this, nid_selezione);
                            tappeAdapter = new TappePagerAdapter(getSupportFragmentManager(), categorie_by_percorso, url_icona_pianta_percorso_selected, skipped, showMap);
                            ArrayList<Tappa> listTappe = new ArrayList<>();
                            ArrayList<Integer> tappeIds = new ArrayList<>();
                            // Gathers the tappe ids of every categoria and resolves them into
                            // listTappeMappa, so the map can show every tappa of the percorso and
                            // not only the current page's.
                            for (Categoria categoria : categorie_by_percorso) {
                                tappeIds.addAll(OrtoBotanicoApplication.dbLocaleManager.getTappeIdsByCategoria(Integer.valueOf(categoria.nid)));
                            }
                            OrtoBotanicoApplication.listTappeMappa = OrtoBotanicoApplication.dbLocaleManager.getTappeById(tappeIds);

                            // setAdapter touches views, so it is handed to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pagerPercorsi.setAdapter(tappeAdapter);

                                }
                            });
                            // Traccia la serra mostrata per prima
                            try {
                                // Records the first categoria shown and reports it to analytics.
                                // If posizione_pager is out of range, for example 5 with three
                                // categorie, get throws and the catch skips both the map selection
                                // and the hit.
                                OrtoBotanicoApplication.categoria_selected_for_map = categorie_by_percorso.get(posizione_pager);
                                Tracker tracker = ((OrtoBotanicoApplication) getApplication()).getTracker(
                                        OrtoBotanicoApplication.TrackerName.APP_TRACKER);
                                tracker.setScreenName("SERRA: " + categorie_by_percorso.get(posizione_pager).nome);
                                tracker.send(new HitBuilders.AppViewBuilder().build());
                            } catch (Exception e) {

                            }

                            pagerPercorsi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float v, int i1) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // Keeps the categoria used by the map in step with the page
                                    // the user swipes to.
                                    OrtoBotanicoApplication.categoria_selected_for_map = categorie_by_percorso.get(position);

                                    try {
                                        Tracker tracker = ((OrtoBotanicoApplication) getApplication()).getTracker(
                                                OrtoBotanicoApplication.TrackerName.APP_TRACKER);
                                        tracker.setScreenName("TAPPA: " + categorie_by_percorso.get(position).nome);
                                        tracker.send(new HitBuilders.AppViewBuilder().build());
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                        } else {
                            // In search mode, equal nids mean the whole percorso was chosen.
                            // Otherwise getCategorieByIdCAT narrows the list using the categoria
                            // nid as well. Both extras are needed here, because equals is called
                            // on nid_selezione.
                            if (nid_selezione.equals(nid_selezione_cat)) {
                                categorie_by_percorso = OrtoBotanicoApplication.getCategorieByIdPercorso(PercorsiActivity.this, nid_selezione);
                            } else {
                                categorie_by_percorso = OrtoBotanicoApplication.getCategorieByIdCAT(PercorsiActivity.this, nid_selezione, nid_selezione_cat);
                            }
                            tappeAdapter = new TappePagerAdapter(getSupportFragmentManager(), categorie_by_percorso, url_icona_pianta_percorso_selected, skipped, showMap);
                            ArrayList<Tappa> listTappe = new ArrayList<>();
                            ArrayList<Integer> tappeIds = new ArrayList<>();
                            for (Categoria categoria : categorie_by_percorso) {
                                tappeIds.addAll(OrtoBotanicoApplication.dbLocaleManager.getTappeIdsByCategoria(Integer.valueOf(categoria.nid)));
                            }
                            OrtoBotanicoApplication.listTappeMappa = OrtoBotanicoApplication.dbLocaleManager.getTappeById(tappeIds);

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pagerPercorsi.setAdapter(tappeAdapter);

                                }
                            });
                            // Traccia la serra mostrata per prima
                            try {
                                OrtoBotanicoApplication.categoria_selected_for_map = categorie_by_percorso.get(posizione_pager);
                                Tracker tracker = ((OrtoBotanicoApplication) getApplication()).getTracker(
                                        OrtoBotanicoApplication.TrackerName.APP_TRACKER);
                                tracker.setScreenName("SERRA: " + categorie_by_percorso.get(posizione_pager).nome);
                                tracker.send(new HitBuilders.AppViewBuilder().build());
                            } catch (Exception e) {

                            }

                            pagerPercorsi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float v, int i1) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    OrtoBotanicoApplication.categoria_selected_for_map = categorie_by_percorso.get(position);

                                    try {
                                        Tracker tracker = ((OrtoBotanicoApplication) getApplication()).getTracker(
                                                OrtoBotanicoApplication.TrackerName.APP_TRACKER);
                                        tracker.setScreenName("TAPPA: " + categorie_by_percorso.get(position).nome);
                                        tracker.send(new HitBuilders.AppViewBuilder().build());
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                        }
                        break;

                    case VISUALIZZA_PAGER_PERCORSI:
                        // Percorsi mode: one page per percorso of the area given by nid_selezione.
                        percorsi_by_area = OrtoBotanicoApplication.getPercorsiByArea(PercorsiActivity.this, nid_selezione);
                        categorieAdapter = new CategoriePagerAdapter(getSupportFragmentManager(), percorsi_by_area);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pagerPercorsi.setAdapter(categorieAdapter);
                            }
                        });

                        // With no percorsi there is nothing to select, so no start selection is
                        // made and no page listener is attached.
                        if (percorsi_by_area.size() > 0) {
                            OrtoBotanicoApplication.percorso_selected_for_map = percorsi_by_area.get(posizione_pager);
                            // The start percorso becomes the global selection that the map and a
                            // later startPercorsiActivity read.
                            OrtoBotanicoApplication.percorso_selected = percorsi_by_area.get(posizione_pager);

                            try {
                                Tracker tracker = ((OrtoBotanicoApplication) getApplication()).getTracker(
                                        OrtoBotanicoApplication.TrackerName.APP_TRACKER);
                                tracker.setScreenName("PERCORSO: " + OrtoBotanicoApplication.percorso_selected.nome);
                                tracker.send(new HitBuilders.AppViewBuilder().build());
                            } catch (Exception e) {

                            }

                            pagerPercorsi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                @Override
                                public void onPageScrolled(int position, float v, int i1) {
                                }

                                @Override
                                public void onPageSelected(int position) {
                                    // Updates the global selection to the swiped page. getFragment
                                    // returns null if the adapter has not created that page's
                                    // fragment.
                                    OrtoBotanicoApplication.percorso_selected = percorsi_by_area.get(position);
                                    MareAtLog.i("onPageSelected", "SELEZIONATO PERCORSO IN POSIZIONE " + position);
                                    MareAtLog.i("onPageSelected", "SELEZIONATO PERCORSO CON NID " + OrtoBotanicoApplication.percorso_selected.nid);
                                    selectedPercorso = categorieAdapter.getFragment(position);
                                    OrtoBotanicoApplication.percorso_selected = percorsi_by_area.get(position);
                                    MareAtLog.i("onPageSelected", "SELEZIONATO PERCORSO IN POSIZIONE " + position);
                                    MareAtLog.i("onPageSelected", "SELEZIONATO PERCORSO CON NID " + OrtoBotanicoApplication.percorso_selected.nid);

                                    try {
                                        Tracker tracker = ((OrtoBotanicoApplication) getApplication()).getTracker(
                                                OrtoBotanicoApplication.TrackerName.APP_TRACKER);
                                        tracker.setScreenName("PERCORSO: " + OrtoBotanicoApplication.percorso_selected.nome);
                                        tracker.send(new HitBuilders.AppViewBuilder().build());
                                    } catch (Exception e) {

                                    }

                                    // Rebuilds the map pins for the newly selected percorso, so
                                    // the map matches the page.
                                    setMappa(OrtoBotanicoApplication.percorso_selected);
                                }

                                @Override
                                public void onPageScrollStateChanged(int state) {

                                }
                            });
                        }

                        break;
                    case VISUALIZZA_PAGER_TAPPE:
                        // Tappe mode: one TappaFragment per tappa of the categoria given by
                        // nid_selezione. The list is final so the listener and the UI runnable
                        // below can capture it.
                        final ArrayList<Tappa> tappe_by_categoria = OrtoBotanicoApplication.getTappeByIdCategoria(nid_selezione);

                        try {
                            Tracker tracker = ((OrtoBotanicoApplication) getApplication()).getTracker(
                                    OrtoBotanicoApplication.TrackerName.APP_TRACKER);
                            // Index errors, e.g. a posizione_pager past the end, are caught so
                            // only the analytics hit is lost.
                            tracker.setScreenName("TAPPA: " + tappe_by_categoria.get(posizione_pager).nome);
                            tracker.send(new HitBuilders.AppViewBuilder().build());
                        } catch (Exception e) {

                        }

                        pagerPercorsi.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float v, int i1) {
                            }

                            @Override
                            public void onPageSelected(int position) {
                                try {
                                    Tracker tracker = ((OrtoBotanicoApplication) getApplication()).getTracker(
                                            OrtoBotanicoApplication.TrackerName.APP_TRACKER);
                                    tracker.setScreenName("TAPPA: " + tappe_by_categoria.get(position).nome);
                                    tracker.send(new HitBuilders.AppViewBuilder().build());
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The adapter is built on the UI thread, which sets it straight
                                // away.
                                PiantePagerAdapter piantePagerAdapter = new PiantePagerAdapter(getSupportFragmentManager(), tappe_by_categoria);
                                pagerPercorsi.setAdapter(piantePagerAdapter);
                            }
                        });
                        break;
                }
                // Runs in every mode, including an unknown one. Because it is queued after the
                // setAdapter runnable, setCurrentItem finds the adapter in place. With a
                // posizione_pager of 2, for example, the third page opens.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pagerPercorsi.setCurrentItem(posizione_pager);

                        if (showMap) {

                        }
                        // The loader is hidden only at this point, so it stays visible for the
                        // whole load.
                        idLoader.setVisibility(View.GONE);

                    }
                });
            }
        });

        tazza.start();
    }

    /**
     * Builds the custom header: its height and green color, a centered title, back and home
     * buttons, the map/list toggle and the search button. It also puts the screen in map view at
     * start when SHOW_MAP is set.
     */
    private void setFakeActionBarPercorsi() {
        fakeActionBarPercorsi = (RelativeLayout) findViewById(R.id.fakeActionBarPercorsi);
        fakeActionBarPercorsi.getLayoutParams().height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
        fakeActionBarPercorsi.setBackgroundColor(getResources().getColor(R.color.green_giardino_orto));

        textViewActionBarTitle = (TextView) findViewById(R.id.textViewActionBarTitle);
        RelativeLayout.LayoutParams rLParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rLParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewActionBarTitle.setLayoutParams(rLParams);
        textViewActionBarTitle.setTextColor(getResources().getColor(R.color.white));
        textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
        textViewActionBarTitle.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);


        actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
        actionBarReturnToHome = (ImageView) findViewById(R.id.actionBarReturnToHome);

        actionBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calls the superclass directly, which skips this class's onBackPressed. The
                // header back button therefore finishes without the map-state result that the
                // system back key returns in categorie mode.
                PercorsiActivity.super.onBackPressed();
            }
        });

        actionBarReturnToHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PercorsiActivity.this, MainActivity.class);
                // CLEAR_TOP brings back an existing MainActivity and closes every activity stacked
                // above it, this one included.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


        Log.d("AlDebug", "showmap :" + showMap + " - indice_visualizzazione_pager :" + indice_visualizzazione_pager);
        // Starts in map view: the scroll view and zoom image are shown, the pager is hidden and
        // the Google map is rendered. Otherwise the Google map is hidden so the list shows.
        if (showMap) {
            actionBarMappa.setImageResource(R.drawable.return_lista_icon);
            horizontalScrollView1.setVisibility(View.VISIBLE);
            imageZoom.setVisibility(View.VISIBLE);
            pagerPercorsi.setVisibility(View.GONE);
            MapUtilsKt.renderGoogleMap(this);
        } else {
            MapUtilsKt.hideGoogleMap(this);
        }
        // The title depends on mode and view. Tappe mode has no map toggle, so its button is
        // hidden.
        switch (indice_visualizzazione_pager) {
            case VISUALIZZA_PAGER_PERCORSI:
                textViewActionBarTitle.setText(showMap ? getResources().getString(R.string.percorso_map) : getResources().getString(R.string.percorso));
                imageZoom.setBackgroundResource(R.drawable.zoom_in_map);
                break;
            case VISUALIZZA_PAGER_CATEGORIE:
                textViewActionBarTitle.setText(showMap ? getResources().getString(R.string.tappa_map) : getResources().getString(R.string.tappa_elenco));
                imageZoom.setBackgroundResource(R.drawable.zoom_out_map);
                break;
            case VISUALIZZA_PAGER_TAPPE:
                textViewActionBarTitle.setText(getResources().getString(R.string.tappa));
                actionBarMappa.setVisibility(View.GONE);
                break;
        }
        // Alterna tra mappa ed elenco nelle viste percorsi e categorie
        actionBarMappa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (indice_visualizzazione_pager) {
                    case VISUALIZZA_PAGER_PERCORSI:
                        // Falls back to the first page's fragment when no page has been swiped
                        // yet.
                        if (selectedPercorso == null) {
                            selectedPercorso = categorieAdapter.getFragment(0);
                        }
                        // The map state is read before toggleGoogleMap flips it, so the icon and
                        // visibilities set here describe the view being switched to.
                        if (!isMapShowing()) {
                            actionBarMappa.setImageResource(R.drawable.return_lista_icon);
                            horizontalScrollView1.setVisibility(View.VISIBLE);
                            imageZoom.setVisibility(View.VISIBLE);
                            pagerPercorsi.setVisibility(View.GONE);
                        } else {
                            actionBarMappa.setImageResource(R.drawable.mappa_icon);
                            horizontalScrollView1.setVisibility(View.GONE);
                            imageZoom.setVisibility(View.GONE);
                            pagerPercorsi.setVisibility(View.VISIBLE);
                        }

                        MapUtilsKt.toggleGoogleMap(PercorsiActivity.this);

                        changeTextAction();
                        break;
                    case VISUALIZZA_PAGER_CATEGORIE:
                        if (!isMapShowing()) {
                            actionBarMappa.setImageResource(R.drawable.return_lista_icon);
                            horizontalScrollView1.setVisibility(View.VISIBLE);
                            imageZoom.setVisibility(View.VISIBLE);
                            pagerPercorsi.setVisibility(View.GONE);

                            try {
                                // Centers the selected categoria on screen. mappaX is a fraction
                                // of the image width. With mappaX 0.5, imageWidth 2000 and a
                                // screen 1080 wide, the scroll is 0.5*2000-540 = 460. It is posted
                                // so the scroll happens after the scroll view has been laid out as
                                // visible. A missing categoria or a non-numeric mappaX is logged
                                // and ignored.
                                final double pos_x = Double.valueOf(OrtoBotanicoApplication.categoria_selected_for_map.mappaX);
                                horizontalScrollView1.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            horizontalScrollView1.scrollTo((int) (pos_x * imageWidth - OrtoBotanicoApplication.mWidthScreen / 2), 0);
                                        } catch (Exception e) {
                                            Log.d(TAG, "ignored exception", e);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                Log.d(TAG, "ignored exception", e);
                            }
                        } else {
                            actionBarMappa.setImageResource(R.drawable.mappa_icon);
                            horizontalScrollView1.setVisibility(View.GONE);
                            imageZoom.setVisibility(View.GONE);
                            pagerPercorsi.setVisibility(View.VISIBLE);
                        }

                        // When skipped, the zoom image stays hidden even in map view.
                        if (skipped) {
                            imageZoom.setVisibility(View.GONE);
                        }
                        MapUtilsKt.toggleGoogleMap(PercorsiActivity.this);

                        changeTextAction();
                        break;
                }
            }
        });

        final ImageView cerca = (ImageView) findViewById(R.id.actionBarCerca);
        cerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchFragment.Companion.show(PercorsiActivity.this);
            }
        });

        // When opened from the search menu, the search icon is made INVISIBLE, which keeps its
        // space in the header, and back shows a close icon.
        if (menuSearch) {
            cerca.setVisibility(View.INVISIBLE);
            actionBarBack.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_close_white));
        }
    }

    /**
     * Sets the title to the current view of percorsi or categorie mode. Tappe mode has a single
     * title, so it is left unchanged.
     */
    public void changeTextAction() {
        switch (indice_visualizzazione_pager) {
            case VISUALIZZA_PAGER_PERCORSI:
                textViewActionBarTitle.setText(isMapShowing() ? getResources().getString(R.string.percorso_map) : getResources().getString(R.string.percorso));
                break;
            case VISUALIZZA_PAGER_CATEGORIE:
                textViewActionBarTitle.setText(isMapShowing() ? getResources().getString(R.string.tappa_map) : getResources().getString(R.string.tappa_elenco));
                break;
        }
    }

    @Override
    public void returnSize(int width) {
        imageHeight = 90 * OrtoBotanicoApplication.mHeightScreen / 100;
        imageWidth = width;

        setMappa(currentPercorso);
    }

    /**
     * Binds the zoom image to this percorso, then, outside tappe mode, rebuilds every pin on a
     * background thread and adds each view through runOnUiThread. It always ends by restoring
     * scrollX. It depends on imageWidth and imageHeight already being set by returnSize.
     */
    public void setMappa(final Percorso percorso) {
        imageZoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onImageZoomClicked(percorso);
            }
        });
        if (indice_visualizzazione_pager != VISUALIZZA_PAGER_TAPPE) {
            final ViewGroup layoutPins = (ViewGroup) findViewById(R.id.layoutPins);
            final ImageView imageView = (ImageView) findViewById(R.id.imageZoom);
            // Clearing distance together with the pins keeps distance indices aligned with the
            // pins being rebuilt.
            distance.clear();
            layoutPins.removeAllViews();

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Width of the colored side strip in a popup: 2% of the screen width, e.g. 21
                    // px on a 1080 px screen.
                    final int width_frames_verdi = 2 * OrtoBotanicoApplication.mWidthScreen / 100;

                    // Categorie mode reloads by the nid from the intent. Percorsi mode loads by
                    // the percorso object passed in.
                    if (indice_visualizzazione_pager == VISUALIZZA_PAGER_CATEGORIE) {
                        categorie_by_percorso = OrtoBotanicoApplication.getCategorieByIdPercorso(PercorsiActivity.this, nid_selezione);
                    } else {
                        categorie_by_percorso = OrtoBotanicoApplication.getCategorieByPercorso(PercorsiActivity.this, percorso);
                    }
                    ArrayList<Tappa> tappe_by_current_categoria = new ArrayList<>();
                    try {
                        // If posizione_pager does not index the list, the empty list is kept and
                        // no tappe pins are drawn.
                        tappe_by_current_categoria = OrtoBotanicoApplication.getTappeByCategoria(categorie_by_percorso.get(posizione_pager));
                    } catch (Exception e) {

                    }
                    final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    ArrayList<Categoria> categorie = new ArrayList<>();

                    // When not skipped, the map shows the tappe of every categoria of the
                    // percorso, replacing the current categoria's tappe.
                    if (!skipped) {
                        ArrayList<Tappa> listTappe = new ArrayList<>();
                        ArrayList<Integer> tappeIds = new ArrayList<>();
                        for (Categoria categoria : categorie_by_percorso) {
                            tappeIds.addAll(OrtoBotanicoApplication.dbLocaleManager.getTappeIdsByCategoria(Integer.valueOf(categoria.nid)));
                        }
                        OrtoBotanicoApplication.listTappeMappa = OrtoBotanicoApplication.dbLocaleManager.getTappeById(tappeIds);
                        tappe_by_current_categoria = OrtoBotanicoApplication.listTappeMappa;
                    }
                    indice = 0;

                    // Percorsi mode draws one pin per categoria with its plant count. Categorie
                    // mode draws one button per tappa with its code.
                    if (indice_visualizzazione_pager != VISUALIZZA_PAGER_CATEGORIE) {

                        for (final Categoria categoria : categorie_by_percorso) {
                            // Inflated without a parent. Its size and position come from the
                            // LayoutParams given to addView.
                            final View view = inflater.inflate(R.layout.pin_piante, null);

                            final TextView textView = (TextView) view.findViewById(R.id.txtPiante);
                            final ImageView imageView = (ImageView) view.findViewById(R.id.imgPiante);
                            textView.setTypeface(OrtoBotanicoApplication.cuprum_bold);
                            textView.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
                            textView.setText(" " + String.valueOf(OrtoBotanicoApplication.getNumeroPianteByCategoria(categoria)));
                            textView.setTextColor(Color.BLACK);

                            // The Thread is only used as a Runnable here. runOnUiThread calls its
                            // run on the UI thread and no new thread is started.
                            runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    dMan.fetchDrawableOnThread(5 * OrtoBotanicoApplication.mWidthScreen / 100, percorso.icona_pianta, imageView);
                                }
                            }));

                            try {
                                // A non-numeric nid or coordinate throws into the catch, which
                                // skips this pin. indice is still incremented below, so later pins
                                // keep their list index.
                                view.setId(Integer.valueOf(categoria.nid));
                                final double pos_x = Double.valueOf(categoria.mappaX);
                                final double pos_y = Double.valueOf(categoria.mappaY);
                                // Converts fractions to pixels. With pos_x 0.25 and imageWidth
                                // 2000, x is 500. With pos_y 0.4 and imageHeight 1728 (90% of a
                                // 1920 px screen), y is 691.
                                final double posizione_x = pos_x * imageWidth;
                                final double posizione_y = pos_y * imageHeight;
                                MareAtLog.i("POSIZIONE SU MAPPA", pos_x + " - " + pos_y);

                                // The pin is 13% of the screen height tall and 0.725 of that wide,
                                // e.g. 249 by 180 px on a 1920 px screen. Its top margin is y
                                // minus half the height, so the pin is vertically centered on the
                                // point, e.g. 691-124 = 567.
                                final int width_circle = 13 * OrtoBotanicoApplication.mHeightScreen / 100;
                                // Recorded before the range check below, so distance holds one
                                // entry for every categoria whose coordinates parse, drawn or not.
                                distance.add((int) posizione_x);
                                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width_circle * 0.725), width_circle);
                                params.setMargins((int) posizione_x, (int) posizione_y - (width_circle / 2), 0, 0);
                                // Frozen copy of this pin's index for the popup's click handler.
                                final int currentIndex = indice;
                                view.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (oldOpenedView != null) {
                                            layoutPins.removeView(oldOpenedView);
                                            oldOpenedView = null;
                                        }
                                        int altezza_cerchio = 13 * OrtoBotanicoApplication.mHeightScreen / 100;
                                        final View form = inflater.inflate(R.layout.nav_geo_item, null);
                                        FrameLayout frameLayout = (FrameLayout) form.findViewById(R.id.frameLayout1);
                                        RelativeLayout relativeContainer = (RelativeLayout) form.findViewById(R.id.relativeContainer);

                                        relativeContainer.getLayoutParams().height = altezza_cerchio;

                                        frameLayout.getLayoutParams().width = width_frames_verdi;
                                        frameLayout.getLayoutParams().height = altezza_cerchio;

                                        // imposto il colore del percorso scelto
                                        frameLayout.setBackgroundColor(Color.parseColor("#" + percorso.colore));

                                        TextView textView1 = (TextView) form.findViewById(R.id.textView1);
                                        textView1.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                                        textView1.setTextColor(Color.BLACK);
                                        textView1.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
                                        textView1.setText(categoria.nome);

                                        // Dimensioni per il riquadro sopra il marker
                                        RelativeLayout.LayoutParams rLayoutParams;
                                        // The popup is 80% of the screen wide and 3% of the screen
                                        // taller than a pin. Its left margin centers it on the
                                        // pin: x + 0.725*w/2 - popupWidth/2. Its top sits above
                                        // the pin. With x 500, w 249 and a 1080 px screen that is
                                        // 500+90-432 = 158; with y 691 the top is 691-249-124 =
                                        // 318.
                                        rLayoutParams = new RelativeLayout.LayoutParams((OrtoBotanicoApplication.mWidthScreen * 80 / 100), altezza_cerchio + (3 * OrtoBotanicoApplication.mHeightScreen / 100));

                                        rLayoutParams.setMargins((int) (posizione_x + 0.725 * width_circle / 2 - ((OrtoBotanicoApplication.mWidthScreen * 80 / 100) / 2)), ((int) posizione_y - altezza_cerchio - width_circle / 2), 0, 0);

                                        form.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // Opens categorie mode for this percorso at the
                                                // tapped categoria's page.
                                                startPercorsiActivity(percorso, currentIndex);

                                            }
                                        });

                                        runOnUiThread(new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                layoutPins.addView(form, rLayoutParams);
                                            }
                                        }));
                                        // Recorded at once, though the addView is only queued, so
                                        // the next tap removes this popup.
                                        oldOpenedView = form;
                                    }
                                });
                                runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only coordinates strictly between 0 and 1 are drawn. A
                                        // categoria at 0, at 1 or outside that range gets no pin.
                                        if (pos_x > 0 && pos_x < 1 && pos_y > 0 && pos_y < 1) {
                                            layoutPins.addView(view, params);
                                        }
                                    }
                                }));

                            } catch (Exception e) {

                            }
                            indice = indice + 1;
                        }
                    } else {
                        for (final Tappa tappa : tappe_by_current_categoria) {
                            final Button button = new Button(PercorsiActivity.this);
                            button.setBackgroundResource(R.drawable.pin_giardino);
                            button.setTypeface(OrtoBotanicoApplication.cuprum_bold);
                            button.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
                            // Skipped mode shows the code in black. Otherwise it uses the selected
                            // percorso's color, stored as hex without the '#'.
                            if (skipped) {
                                button.setText("" + tappa.codice);
                                button.setTextColor(Color.BLACK);
                            } else {

                                button.setText("" + tappa.codice);
                                button.setTextColor(Color.parseColor("#" + OrtoBotanicoApplication.percorso_selected.colore));
                            }
                            try {
                                button.setId(Integer.valueOf(tappa.nid));
                                final double pos_x = Double.valueOf(tappa.mappaX);
                                final double pos_y = Double.valueOf(tappa.mappaY);
                                MareAtLog.i("POSIZIONE SU MAPPA", pos_x + " - " + imageWidth);
                                final double posizione_x = pos_x * imageWidth;
                                final double posizione_y = pos_y * imageHeight;
                                MareAtLog.i("POSIZIONE SU MAPPA", pos_x + " - " + pos_y);

                                final int width_circle = 13 * OrtoBotanicoApplication.mHeightScreen / 100;
                                final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width_circle * 0.725), width_circle);
                                params.setMargins((int) posizione_x, (int) posizione_y - (int) (width_circle / 2), 0, 0);
                                final int currentIndex = indice;
                                button.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (oldOpenedView != null) {
                                            layoutPins.removeView(oldOpenedView);
                                            oldOpenedView = null;
                                        }
                                        int altezza_cerchio = 13 * OrtoBotanicoApplication.mHeightScreen / 100;
                                        final View itemview = inflater.inflate(R.layout.form_tappa, null);
                                        View linea_sinistra = (View) itemview.findViewById(R.id.layoutLineaSinistra);
                                        linea_sinistra.setBackgroundColor(Color.parseColor("#" + OrtoBotanicoApplication.percorso_selected.colore));
                                        TextView textViewLetter = (TextView) itemview.findViewById(R.id.textViewLettera);
                                        textViewLetter.setVisibility(View.GONE);

                                        linea_sinistra.getLayoutParams().width = width_frames_verdi;
                                        linea_sinistra.getLayoutParams().height = altezza_cerchio + (3 * OrtoBotanicoApplication.mHeightScreen / 100);

                                        TextView textView1 = (TextView) itemview.findViewById(R.id.nome_tappa);
                                        textView1.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                                        textView1.setTextColor(Color.BLACK);
                                        textView1.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
                                        textView1.setText(tappa.nome);

                                        final ImageView imageView = (ImageView) itemview.findViewById(R.id.imageViewPiante);
                                        runOnUiThread(new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dMan.fetchDrawableOnThread(5 * OrtoBotanicoApplication.mWidthScreen / 100, url_icona_pianta_percorso_selected, imageView);
                                            }
                                        }));

                                        LinearLayout linearLayoutDestra = (LinearLayout) itemview.findViewById(R.id.linDestra);
                                        linearLayoutDestra.getLayoutParams().width = 14 * OrtoBotanicoApplication.mWidthScreen / 100;

                                        TextView textViewNumeroPiante = (TextView) itemview.findViewById(R.id.textViewNumeroPiante);
                                        textViewNumeroPiante.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
                                        textViewNumeroPiante.setTextColor(getResources().getColor(R.color.black));
                                        textViewNumeroPiante.setTypeface(OrtoBotanicoApplication.dinengsc);
                                        try {
                                            // The plant count is the number of comma-separated
                                            // entries, e.g. "12,45,7" shows " 3". An empty string
                                            // is checked first because splitting "" still yields
                                            // one element. Counts below 10 get a leading space for
                                            // alignment. A null string throws and shows "0".
                                            String[] array = tappa.pianteString.split(",");
                                            int n = array.length;
                                            if (tappa.pianteString.equals("")) {
                                                textViewNumeroPiante.setText(" 0");
                                            } else {
                                                if (n < 10) {
                                                    textViewNumeroPiante.setText(" " + String.valueOf(array.length));
                                                } else {
                                                    textViewNumeroPiante.setText(String.valueOf(array.length));
                                                }
                                            }
                                        } catch (Exception e) {
                                            textViewNumeroPiante.setText("0");
                                        }

                                        TextView textViewNumeroPiante1 = (TextView) itemview.findViewById(R.id.textViewPiante);
                                        textViewNumeroPiante1.setTextSize(OrtoBotanicoApplication.mLittleSmallTextSize);
                                        textViewNumeroPiante1.setTextColor(getResources().getColor(R.color.black));
                                        textViewNumeroPiante1.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                                        textViewNumeroPiante1.setText(getResources().getString(R.string.textViewPiante));

                                        // Dimensioni per il riquadro sopra il marker
                                        RelativeLayout.LayoutParams rLayoutParams;
                                        rLayoutParams = new RelativeLayout.LayoutParams((OrtoBotanicoApplication.mWidthScreen * 80 / 100), altezza_cerchio + (3 * OrtoBotanicoApplication.mHeightScreen / 100));
                                        rLayoutParams.setMargins((int) (posizione_x + ((int) (0.725 * width_circle / 2)) - ((OrtoBotanicoApplication.mWidthScreen * 80 / 100) / 2)), ((int) posizione_y - altezza_cerchio - (int) (width_circle / 2)), 0, 0);

                                        // Tapping the popup opens tappe mode. When skipped, it
                                        // opens on the first categoria at this tappa's index.
                                        // Otherwise the database gives the tappa's own categoria
                                        // and its ordine within it.
                                        itemview.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent newIntent = new Intent(PercorsiActivity.this, PercorsiActivity.class);
                                                newIntent.putExtra(INDICE_VISUALIZZAZIONE_PAGER, VISUALIZZA_PAGER_TAPPE);

                                                if (skipped) {
                                                    newIntent.putExtra(POSIZIONE_PAGER, currentIndex);
                                                    newIntent.putExtra(NID_SELEZIONE, categorie_by_percorso.get(0).nid);
                                                    OrtoBotanicoApplication.categoria_selected = categorie_by_percorso.get(0);
                                                } else {
                                                    CategoriaTappa categoriaTappa = OrtoBotanicoApplication.dbLocaleManager.getCategoriaIdByTappaId(Integer.valueOf(tappa.nid));
                                                    newIntent.putExtra(POSIZIONE_PAGER, categoriaTappa.ordine);
                                                    MareAtLog.i("CATEGORIA ID SCELTA", categoriaTappa.categoria_id + " ");
                                                    newIntent.putExtra(NID_SELEZIONE, "" + categoriaTappa.categoria_id);
                                                }

                                                // Request code 1 is the only one onActivityResult
                                                // handles.
                                                startActivityForResult(newIntent, 1);
                                            }
                                        });
                                        runOnUiThread(new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pos_x > 0 && pos_x < 1 && pos_y > 0 && pos_y < 1) {
                                                    layoutPins.addView(itemview, rLayoutParams);
                                                }
                                            }
                                        }));
                                        // Tracked right away, so the next tap on any pin removes
                                        // this popup.
                                        oldOpenedView = itemview;
                                    }
                                });
                                runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pos_x > 0 && pos_x < 1 && pos_y > 0 && pos_y < 1) {
                                            layoutPins.addView(button, params);
                                        }

                                    }
                                }));

                            } catch (Exception e) {

                            }
                            indice = indice + 1;
                        }
                    }
                }
            });
            thread.start();
        }

        // Posted so the saved offset is applied after the scroll view has been laid out.
        horizontalScrollView1.post(new Runnable() {
            @Override
            public void run() {
                horizontalScrollView1.scrollTo(scrollX, 0);
            }
        });
    }

    /**
     * Tappe-mode adapter: builds a TappaFragment for each position from the captured list and
     * passes it its position and the total count.
     */
    private class PiantePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Tappa> tappe_by_categoria;

        public PiantePagerAdapter(FragmentManager fragmentManager, ArrayList<Tappa> tappe_by_categoria) {
            super(fragmentManager);
            this.tappe_by_categoria = tappe_by_categoria;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putSerializable("TAPPA", tappe_by_categoria.get(position));
            args.putInt("POSITION", position);
            args.putInt("NUM_ELEMENTS", tappe_by_categoria.size());

            TappaFragment tappaFragment = new TappaFragment();
            tappaFragment.setArguments(args);

            return tappaFragment;
        }

        @Override
        public int getCount() {
            return tappe_by_categoria.size();
        }
    }

    /**
     * In percorsi mode, opens categorie mode in map view on the categoria pin closest to the
     * screen center. The center in image pixels is half the screen width plus the scroll. With
     * scroll 300 on a 1080 px screen that is 840; against distance [500, 900, 1400] the gaps are
     * 340, 60 and 560, so index 1 is chosen. An empty distance gives index 0. In any other mode,
     * this returns the map state and scroll to the caller and closes.
     */
    private void onImageZoomClicked(final Percorso percorso) {

        if (indice_visualizzazione_pager == VISUALIZZA_PAGER_PERCORSI) {
            int scrollx = horizontalScrollView1.getScrollX();
            int minimo = Integer.MAX_VALUE;
            int indice_array = 0;
            int myposition = OrtoBotanicoApplication.mWidthScreen / 2 + scrollx;

            int minimo_iniziale = 0;
            if (distance.size() > 0) {
                minimo_iniziale = distance.get(0);
            }
            // The search starts from the first pin's gap, so the first pin wins ties and is chosen
            // when nothing is closer.
            minimo = Math.abs(myposition - minimo_iniziale);
            for (int i = 0; i < distance.size(); i++) {
                if (Math.abs(myposition - distance.get(i)) < minimo) {
                    minimo = Math.abs(myposition - distance.get(i));
                    indice_array = i;
                }
            }
            Intent intent = new Intent(PercorsiActivity.this, PercorsiActivity.class);
            MareAtLog.i("POSIZIONE DEL PAGER**********", indice_array + "");
            intent.putExtra(POSIZIONE_PAGER, indice_array);
            intent.putExtra(INDICE_VISUALIZZAZIONE_PAGER, VISUALIZZA_PAGER_CATEGORIE);
            intent.putExtra(NID_SELEZIONE, percorso.nid);
            intent.putExtra(URL_PIANTA, percorso.icona_pianta);
            // Passing the scroll lets the new screen open at the same part of the map.
            intent.putExtra(SCROLL_X, scrollx);
            intent.putExtra(SHOW_MAP, true);
            startActivityForResult(intent, 1);
        } else {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("result", true);
            int mScrollX = 0;
            if (horizontalScrollView1 != null) {
                mScrollX = horizontalScrollView1.getScrollX();
            }
            returnIntent.putExtra("scrollX", mScrollX);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    private void startPercorsiActivity(Percorso percorso_selected, int indice) {
        Intent newIntent = new Intent(this, PercorsiActivity.class);
        // Set before launching because the new instance reads percorso_selected in onCreate, both
        // for currentPercorso and for the map image.
        OrtoBotanicoApplication.percorso_selected = percorso_selected;
        newIntent.putExtra(POSIZIONE_PAGER, indice);
        newIntent.putExtra(INDICE_VISUALIZZAZIONE_PAGER, VISUALIZZA_PAGER_CATEGORIE);
        newIntent.putExtra(NID_SELEZIONE, percorso_selected.nid);
        newIntent.putExtra(URL_PIANTA, percorso_selected.icona_pianta);
        startActivityForResult(newIntent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only percorsi mode reacts. A child reporting result true brings back the map view at the
     * child's scroll offset; any other OK result restores the list view. Both paths then update
     * the title.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (indice_visualizzazione_pager == VISUALIZZA_PAGER_PERCORSI) {
                    boolean result = data.getBooleanExtra("result", false);
                    final int scrollX = data.getIntExtra("scrollX", 0);
                    if (result) {
                        actionBarMappa.setImageResource(R.drawable.return_lista_icon);
                        horizontalScrollView1.setVisibility(View.VISIBLE);
                        imageZoom.setVisibility(View.VISIBLE);
                        pagerPercorsi.setVisibility(View.GONE);
                        MapUtilsKt.renderGoogleMap(this);
                        try {
                            horizontalScrollView1.post(new Runnable() {
                                @Override
                                public void run() {
                                    horizontalScrollView1.scrollTo(scrollX, 0);
                                }
                            });
                        } catch (Exception e) {

                        }
                    } else {
                        actionBarMappa.setImageResource(R.drawable.mappa_icon);
                        horizontalScrollView1.setVisibility(View.GONE);
                        imageZoom.setVisibility(View.GONE);
                        pagerPercorsi.setVisibility(View.VISIBLE);
                        MapUtilsKt.hideGoogleMap(this);
                    }
                    changeTextAction();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In categorie mode when not skipped, the caller gets the current map state and scroll
        // offset. Every other case finishes without setting a result, so the caller gets the
        // default cancelled result.
        if (indice_visualizzazione_pager == VISUALIZZA_PAGER_CATEGORIE) {
            if (!skipped) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("result", isMapShowing());
                int mScrollX = 0;
                if (horizontalScrollView1 != null) {
                    mScrollX = horizontalScrollView1.getScrollX();
                }
                returnIntent.putExtra("scrollX", mScrollX);
                setResult(RESULT_OK, returnIntent);
            }
        }
        finish();
    }

    /**
     * Percorsi mode returns the categorie markers of the selected percorso, or an empty list when
     * none is selected. Categorie mode returns the tappe markers of the current page's categoria.
     * Tappe mode uses the categoria stored by goTo, goToTappa or a tappa pin.
     */
    @NonNull
    @Override
    public List<MapMarkerModel> getMapMarkerModelList() {
        // Markers depend on the mode. In categorie mode categorie_by_percorso must already be
        // loaded, and the pager's current item indexes into it.
        Percorso percorso = OrtoBotanicoApplication.percorso_selected;
        List<MapMarkerModel> mapMarkerModelList;
        switch (indice_visualizzazione_pager) {
            case VISUALIZZA_PAGER_PERCORSI:
                mapMarkerModelList = percorso != null
                        ? buildMarkerModelList(OrtoBotanicoApplication.getCategorieByIdPercorso(this, percorso.nid), percorso)
                        : Collections.emptyList();
                break;
            case VISUALIZZA_PAGER_CATEGORIE:
                Categoria categoria = categorie_by_percorso.get(pagerPercorsi.getCurrentItem());
                mapMarkerModelList = buildTappeMarkerModelList(categoria);
                break;
            case VISUALIZZA_PAGER_TAPPE:
                mapMarkerModelList = buildTappeMarkerModelList(OrtoBotanicoApplication.categoria_selected);
                break;
            default:
                mapMarkerModelList = Collections.emptyList();
        }
        return mapMarkerModelList;
    }

    private List<MapMarkerModel> buildMarkerModelList(@NonNull List<Categoria> list, @NonNull Percorso percorso) {
        // The color comes from the global percorso_selected, not from the percorso argument, and
        // gets a '#' prefix so it becomes a color string.
        String colore = OrtoBotanicoApplication.percorso_selected.colore;
        return categoriaListToMapMarkerModelListMapper.map(list, "#" + colore, percorso);
    }

    /**
     * Returns a random offset: nextInt(100)-50 gives -50..49, so the result lies between -0.00025
     * and 0.000245.
     */
    private double getRandomCoordinate() {
        Random random = new Random();
        int range = 100;
        int offset = random.nextInt(range) - range / 2;
        return offset * 0.000005;
    }

    /**
     * Looks up the tappe of the given categoria and maps them to markers in the selected
     * percorso's color.
     */
    public List<MapMarkerModel> buildTappeMarkerModelList(Categoria current) {
        String colore = OrtoBotanicoApplication.percorso_selected.colore;
        ArrayList<Tappa> tappaList = OrtoBotanicoApplication.getTappeByCategoria(current);
        return tappaListToMapMarkerModelListMapper.map(tappaList, "#" + colore, current);
    }

    @Override
    public void setMapToolbarTitle() {
        // The current title is saved first so restoreToolbarTitle can put it back.
        originalToolabrTitle = textViewActionBarTitle.getText().toString();
        // The uppercase text stays only when the mode matches none of the cases below.
        textViewActionBarTitle.setText(getString(R.string.percorso_map).toUpperCase());
        switch (indice_visualizzazione_pager) {
            case VISUALIZZA_PAGER_PERCORSI:
                textViewActionBarTitle.setText(R.string.percorso_map);
                imageZoom.setBackgroundResource(R.drawable.zoom_in_map);
                break;
            case VISUALIZZA_PAGER_CATEGORIE:
                textViewActionBarTitle.setText(R.string.tappa_map);
                imageZoom.setBackgroundResource(R.drawable.zoom_out_map);
                break;
            case VISUALIZZA_PAGER_TAPPE:
                textViewActionBarTitle.setText(R.string.tappa);
                break;
        }
    }

    @Override
    public void restoreToolbarTitle() {
        // Holds an empty string if setMapToolbarTitle has not run yet.
        textViewActionBarTitle.setText(originalToolabrTitle);
    }

    private boolean isMapShowing() {
        return MapUtilsKt.isMapShowing(this);
    }

    @Override
    public void goTo(@NonNull Percorso percorso, int index) {
        startPercorsiActivity(percorso, index);
    }

    /**
     * Opens tappe mode at the first tappa. Unlike startPercorsiActivity, startActivity gives no
     * result back to this screen.
     */
    @Override
    public void goTo(@NonNull Categoria categoria) {

        Intent newIntent = new Intent(PercorsiActivity.this, PercorsiActivity.class);
        newIntent.putExtra(POSIZIONE_PAGER, 0);
        newIntent.putExtra(INDICE_VISUALIZZAZIONE_PAGER, VISUALIZZA_PAGER_TAPPE);
        newIntent.putExtra(NID_SELEZIONE, categoria.nid);
        OrtoBotanicoApplication.categoria_selected = categoria;
        startActivity(newIntent);
    }

    @Override
    public void goToTappa(@NonNull Categoria categoria, int index) {

        Intent newIntent = new Intent(PercorsiActivity.this, PercorsiActivity.class);
        newIntent.putExtra(POSIZIONE_PAGER, index);
        newIntent.putExtra(INDICE_VISUALIZZAZIONE_PAGER, VISUALIZZA_PAGER_TAPPE);
        newIntent.putExtra(NID_SELEZIONE, categoria.nid);
        OrtoBotanicoApplication.categoria_selected = categoria;
        startActivity(newIntent);
    }

    /**
     * Percorsi-mode adapter. Each fragment it creates is kept in mPageReferenceMap by position
     * until destroyItem removes it. getFragment therefore returns null for a page that is not
     * currently created, which the map toggle and onPageSelected rely on.
     */
    public class CategoriePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Percorso> percorsi_by_area;
        private Map<Integer, PercorsoFragment> mPageReferenceMap = new HashMap<>();

        public CategoriePagerAdapter(FragmentManager fragmentManager, ArrayList<Percorso> percorsi_by_area) {
            super(fragmentManager);
            this.percorsi_by_area = percorsi_by_area;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putSerializable("NOME_PERCORSO", percorsi_by_area.get(position));
            args.putInt("POSITION", position);
            args.putInt("NUM_ELEMENTS", percorsi_by_area.size());

            PercorsoFragment fragment = new PercorsoFragment();
            fragment.setArguments(args);

            mPageReferenceMap.put(position, fragment);

            return fragment;
        }

        @Override
        public int getCount() {
            return percorsi_by_area.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(position);
        }

        public PercorsoFragment getFragment(int position) {
            return mPageReferenceMap.get(position);
        }
    }

    /**
     * Categorie-mode adapter. It passes each CategoriaFragment its categoria, the percorso's plant
     * icon, the skipped and show-map flags, and its position both as POSITION and under the
     * POSIZIONE_PAGER key. Created fragments are kept by position until destroyed.
     */
    public class TappePagerAdapter extends FragmentStatePagerAdapter {

        private ArrayList<Categoria> categorie_by_percorso;
        private Map<Integer, CategoriaFragment> mPageReferenceMap = new HashMap<>();
        private boolean showMap;
        private String url_icona_pianta;
        private boolean skipped;

        public TappePagerAdapter(FragmentManager fragmentManager, ArrayList<Categoria> categorie_by_percorso, String url_icona_pianta, boolean skipped, boolean showMap) {
            super(fragmentManager);
            this.categorie_by_percorso = categorie_by_percorso;
            this.showMap = showMap;
            this.url_icona_pianta = url_icona_pianta;
            this.skipped = skipped;
        }

        @Override
        public Fragment getItem(int position) {
            Bundle args = new Bundle();
            args.putSerializable("CATEGORIA", categorie_by_percorso.get(position));
            args.putString("URL_ICONA_PIANTA", url_icona_pianta);
            args.putBoolean("SKIPPED", skipped);
            args.putInt("POSITION", position);
            args.putInt("NUM_ELEMENTS", categorie_by_percorso.size());
            args.putBoolean(SHOW_MAP, showMap);
            args.putInt(POSIZIONE_PAGER, position);

            CategoriaFragment categoriaFragment = new CategoriaFragment();
            categoriaFragment.setArguments(args);

            mPageReferenceMap.put(position, categoriaFragment);

            return categoriaFragment;
        }

        @Override
        public int getCount() {
            return categorie_by_percorso.size();
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            super.destroyItem(container, position, object);
            mPageReferenceMap.remove(position);
        }

        public CategoriaFragment getFragment(int position) {
            return mPageReferenceMap.get(position);
        }
    }
}
