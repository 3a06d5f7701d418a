/*
 * Sets up process-wide state when the Android application starts and then serves as a static hub
 * that screens read and write. onCreate enables crash reporting, points web services at the
 * production URL, and creates the local database manager before starting the notification load,
 * which depends on it. It then registers the beacon broadcast receiver, picks the language, and
 * derives screen sizes, proportional dimensions and text sizes. Last it loads fonts, applies the
 * saved font-size scale and creates the shared image fetcher. The static helpers read the taxonomy
 * from the in-memory field, falling back to its JSON copy in SharedPreferences, and query the
 * local database by numeric ids. Most user settings are typed getters and setters over a few
 * preference files.
 */
package com.minotec.ortobotanicopd.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.support.annotation.VisibleForTesting;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.LocalBroadcastManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.SchedaPiantaActivity;
import com.minotec.ortobotanicopd.database.LocaleDataBaseManager;
import com.minotec.ortobotanicopd.ibeacon.IBeacon;
import com.minotec.ortobotanicopd.ibeacon.IBeaconService;
import com.minotec.ortobotanicopd.ibeacon.ResponseBeaconReceiver;
import com.minotec.ortobotanicopd.model.Cronologia;
import com.minotec.ortobotanicopd.model.InfoMinaccia;
import com.minotec.ortobotanicopd.model.InfoSuPercorso;
import com.minotec.ortobotanicopd.model.PreferitiArray;
import com.minotec.ortobotanicopd.utilities.Area;
import com.minotec.ortobotanicopd.utilities.Categoria;
import com.minotec.ortobotanicopd.utilities.CategoriaTappa;
import com.minotec.ortobotanicopd.utilities.IBeaconOrto;
import com.minotec.ortobotanicopd.utilities.Info;
import com.minotec.ortobotanicopd.utilities.LoginWSModel;
import com.minotec.ortobotanicopd.utilities.MareAtLog;
import com.minotec.ortobotanicopd.utilities.Minaccia_Specie;
import com.minotec.ortobotanicopd.utilities.Percorso;
import com.minotec.ortobotanicopd.utilities.Pianta;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.TappaCorrelata;
import com.minotec.ortobotanicopd.utilities.TappaNotifica;
import com.minotec.ortobotanicopd.utilities.TassonomiaWSModel;
import com.minotec.ortobotanicopd.utilities.Usi_Pianta;
import com.minotec.ortobotanicopd.utilities.WebServices;

import io.fabric.sdk.android.Fabric;

import it.bitmapcaching.bitmaputil.ImageCache;
import it.bitmapcaching.bitmaputil.ImageFetcher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Extends MultiDexApplication so the app can exceed the single-dex method limit. Nearly every
 * member is static, so anything that touches these fields assumes onCreate has already run in this
 * process.
 */
public class OrtoBotanicoApplication extends MultiDexApplication {

    public static final String IMAGE_CACHE_DIR = "OrtoCache";
    /**
     * Profile codes stored under PROFILO_TYPE by setProfiloTypeToPrefs. getProfiloTypeFromPrefs
     * returns 0 when nothing is stored, which matches none of these three codes.
     */
    public static final int PROFILO_STUDENTE = 10;
    public static final int PROFILO_PROFESSORE = 20;
    public static final int PROFILO_VISITATORE = 30;
    /**
     * LINGUA_IT, FONT_SIZE, NOTIFICHE_ON, IS_DIALOG_CHECKED and API are all keys in the single
     * NOTIFICHE_PREFS file. The other *_OBJ and *_TYPE keys each live in a file of their own.
     */
    public static final String LINGUA_IT = "LINGUA_IT";
    public static final String CRONOLOGIA_PREFS = "CRONOLOGIA_PREFS";
    public static final String CRONOLOGIA_OBJ = "CRONOLOGIA_OBJ";
    public static final String ARRAY_PREFERITI_OBJ = "ARRAY_PREFERITI_OBJ";
    public static final String PREFERITI_PREFS = "PREFERITI_PREFS";
    public static final String LOGIN_PREFS = "LOGIN_PREFS";
    public static final String IS_DIALOG_CHECKED = "IS_DIALOG_CHECKED";
    public static final String LOGIN_OBJ = "LOGIN_OBJ";
    public static final String NOTIFICHE_PREFS = "NOTIFICHE_PREFS";
    public static final String PROFILO_PREFS = "PROFILO_PREFS";
    public static final String TASSONOMIA_PREFS = "TASSONOMIA_PREFS";
    public static final String TASSONOMIA_OBJ = "TASSONOMIA_OBJ";
    public static final String PROFILO_TYPE = "PROFILO_TYPE";
    public static final String NOTIFICHE_ON = "NOTIFICHE_ON";
    public static final String API = "API";
    public static final String FONT_SIZE = "FONT_SIZE";
    /**
     * Every preference getter and setter below reassigns this field, so it only holds whichever
     * preference file was opened last. Read the file you need through its own method rather than
     * through this field.
     */
    public static SharedPreferences prefs;
    //TAssonomia ricevuta dal server
    public static TassonomiaWSModel tassonomia;
    //Login Model con i dati dell'utente loggato settati e ricevuti
    public static LoginWSModel loginModel;
    //Dizionario DB
    public static LocaleDataBaseManager dbLocaleManager;
    //Lista di tappe per mappa
    public static ArrayList<Tappa> listTappeMappa = new ArrayList<>();
    /**
     * Set in onCreate to the absolute path of the app's private files directory.
     */
    public static String pathFiles;
    //Istanza immagini in memoria
    public static ImageFetcher mImageFetcher;
    /*Oggetto per settaggi cache*/
    public static ImageCache.ImageCacheParams cacheParams;
    /*Percorso selezionato nella gallery di categorie*/
    public static Percorso percorso_selected;
    /*Categoria selezionato nella gallery di piante*/
    public static Categoria categoria_selected;
    /*Percorso selezionato per la condivisione nella mappa*/
    public static Percorso percorso_selected_for_map;
    /*Categoria selezionato nella gallery di piante per la condivisione nella mappa*/
    public static Categoria categoria_selected_for_map;
    /*Beacons rilevati da condividere*/
    public static ArrayList<IBeaconOrto> listAvailableBeacons = new ArrayList<>();
    //Lista di tutte le tappe selezionate
    public static ArrayList<Tappa> tappeSelected;
    public static String current_size = "SMALL";
    //Lingua corrente dell'applicazione
    public static String currentLanguage = "it";
    /**
     * Both notification lists are filled by getNotificheApp or getNotificheAppNoThread. Readers
     * can see the previous contents until a load finishes.
     */
    public static ArrayList<Tappa> listTappeNotifiche = new ArrayList<>();
    public static ArrayList<TappaNotifica> listTappeNotificheNONLette = new ArrayList<>();
    //Font applicazione
    public static Typeface cuprum_bold, cuprum_bold_italic, cuprum_italic, cuprum_regular, dinengsc, arial;
    public static boolean stopNotifiche = false;
    public static boolean isAppWentToBg = false;
    /*Oggetto per gestione del toast di info su tappe notifiche*/
    public static Info notificaInfo;
    /*Lista iBeacons rimossi per exit region*/
    public static ArrayList<IBeacon> _arrRemovedIBeacons = new ArrayList<>();
    /*Flag timer ON/OFF*/
    public static boolean isTimerON = false;
    /*VARIABILI CALCOLO DIMENSIONI ASSOLUTE*/
    public static int ALTEZZA_FAKE_ACTION_BAR;
    /**
     * All of these are whole pixels, set in onCreate as percentages of the screen height or width
     * returned by getScreenSizes.
     */
    public static int ALTEZZA_MENU_ADAPTER_ITEM;
    public static int ALTEZZA_ICONA_MENU_ADAPTER_ITEM;
    public static int ALTEZZA_GALLERY_DETTAGLIO_PIANTA;
    public static int ALTEZZA_IMMAGINE_CELLA_MODIFICA_PROFILO;
    public static int LARGHEZZA_MAX_NOME_PERCORSO;
    public static int LARGHEZZA_MAX_NOME_PERCORSO_2;
    public static int LARGHEZZA_MAX_NOME_TAPPA_CORRELATA;
    /**
     * Raw pixel size of the default display, written by getScreenSizes.
     */
    public static int mHeightScreen;
    public static int mWidthScreen;
    /**
     * Display size in dp, equal to pixels divided by mDensity.
     */
    public static float mDpWidth;
    public static float mDpHeight;
    public static float mDensity;
    /**
     * Text sizes proportional to the display height in dp, set by getScreenSizes and then scaled
     * once by getSize according to the saved font size.
     */
    public static float mUltraSmallTextSize;
    public static float mVerySmallTextSize;
    public static float mSmallTextSize;
    public static float mLittleSmallTextSize;
    public static float mNormalTextSize;
    public static float mBigTextSize;
    public static float mVeryBigTextSize;
    public static float mVeryUltraBigTextSize;
    public static float mUltraBigTextSize;
    public static float mIperUltraBigTextSize;
    public static float mTitolo1E2TextSize;
    public static float mTitolo3E4TextSize;
    public static float mTestoGiardinoOrtoTextSize;
    public static float mNomeArea1E2TextSize;
    public static float mTestiGrandiRicerca;
    public static float mTestoNomePercorso;
    /*ANALYTICS TRACKER*/
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

    /**
     * Initialisation order matters. dbLocaleManager must exist before getNotificheApp starts its
     * thread, and getScreenSizes must run before the percentage dimensions and before getSize
     * scales the text sizes.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // From here on, every web service call in the process is aimed at the production base URL.
        WebServices.baseUrl = WebServices.baseUrlProd;

        //Prendo il path della directory privata del tablet
        this.pathFiles = getFilesDir().getAbsolutePath();
        //Schema database
        this.dbLocaleManager = new LocaleDataBaseManager(this);

        //Inizializzo dbLocale
        this.dbLocaleManager.open();
        // The database is opened and closed straight away with no query in between, so the helper
        // is set up at start-up before any screen asks for data.
        this.dbLocaleManager.close();

        //Inizializzo lista tappe notifiche
        getNotificheApp(getApplicationContext());

        // The beacon service's broadcasts open the stop dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(new ResponseBeaconReceiver(),
                new IntentFilter(IBeaconService.BROADCAST_ACTION));

            //Setto la lingua per i webservice
            if (getLinguaFromPrefs(getApplicationContext())) {
                // The stored flag defaults to true, so a fresh install uses "it". An explicit
                // false gives "en". The result is what getLanguageForWS returns.
                currentLanguage = "it";
            } else {
                currentLanguage = "en";
            }

        getScreenSizes();
        // Integer arithmetic truncates. For example, a height of 1920 px gives 1920*10/100 = 192
        // px for the action bar and menu item, 76 px for the menu icon and 768 px for the plant
        // gallery. Multiplying before dividing keeps the rounding to a single truncation.
        ALTEZZA_FAKE_ACTION_BAR = (mHeightScreen * 10) / 100;
        ALTEZZA_MENU_ADAPTER_ITEM = (mHeightScreen * 10) / 100;
        ALTEZZA_ICONA_MENU_ADAPTER_ITEM = (mHeightScreen * 4) / 100;
        ALTEZZA_GALLERY_DETTAGLIO_PIANTA = (mHeightScreen * 40) / 100;
        ALTEZZA_IMMAGINE_CELLA_MODIFICA_PROFILO = (mHeightScreen * 12) / 100;

        // With a width of 1080 px these give 540, 756 and 864 px.
        LARGHEZZA_MAX_NOME_PERCORSO = (mWidthScreen * 50) / 100;
        LARGHEZZA_MAX_NOME_PERCORSO_2 = (mWidthScreen * 70) / 100;
        LARGHEZZA_MAX_NOME_TAPPA_CORRELATA = (mWidthScreen * 80) / 100;


        // Fonts are loaded once here and shared through the static Typeface fields.
        getFonts();
        //Ottengo la size dalle sharedPreference
        getSize(getApplicationContext());

        //Definizione parametri di caching
        cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
        // The memory cache may use a quarter of the memory available to the app.
        cacheParams.setMemCacheSizePercent(0.25f); // Imposto memoria cache al 25% della mem avai

        //Inizializzo il gestore condiviso per l'immagini
        mImageFetcher = new ImageFetcher(this, 200, "", "");
    }

    /**
     * Creates trackers lazily, one per TrackerName, and caches them, so repeated calls with the
     * same key return the same Tracker. Every key is built from the same R.xml.tracker
     * configuration. The method is synchronized so two threads cannot both create a tracker for
     * one key.
     */
    synchronized public Tracker getTracker(TrackerName trackerId){
        if(!mTrackers.containsKey(trackerId)){
            Tracker t = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker);
            mTrackers.put(trackerId,t);
        }
        return mTrackers.get(trackerId);
    }

    /**
     * Fills the notification lists on a new thread and returns at once, so the lists may still
     * hold their earlier contents when the caller continues. dbLocaleManager must already be
     * assigned.
     */
    public static void getNotificheApp(final Context context){

        //Ottengo tutte le tappe notifica
        new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<TappaNotifica> arr = dbLocaleManager.getTappeNotificaAll();
                        // The unread list is replaced in a single assignment, straight from the
                        // database.
                        listTappeNotificheNONLette = dbLocaleManager.getTappeNotificaNonLette();
                        // The new list is filled here and then replaces listTappeNotifiche, so
                        // readers on other threads never see it half filled.
                        ArrayList<Tappa> tappeNotifiche = new ArrayList<>();
                        //Popolo arr listTappeNotifiche
                        for(TappaNotifica tappaNotifica : arr){
                            // Notifications whose stop no longer exists in the database get null
                            // here and are left out of the list.
                            Tappa tappa = getTappaById(String.valueOf(tappaNotifica.tappa_id));

                            if(tappa != null) {
                                CategoriaTappa categoriaTappa = dbLocaleManager.getCategoriaIdByTappaId(tappaNotifica.tappa_id);

                                // Prefers the taxonomy already in memory and only parses the
                                // stored JSON copy when the field is null.
                                TassonomiaWSModel obj = OrtoBotanicoApplication.tassonomia;
                                if (obj == null) {
                                    obj = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(context);
                                }

                                // The first route whose category-id strings contain this stop's
                                // category id becomes the stop's route. If no route matches,
                                // tappa.percorso keeps whatever the database lookup gave it.
                                for(Percorso p : obj.percorsi){
                                    if(p.categorie.contains(""+categoriaTappa.categoria_id)){
                                        tappa.percorso = p;
                                        break;
                                    }
                                }

                                // Only letta == 1 counts as read. Any other value, such as 0,
                                // marks the stop as unread.
                                tappa.isLetta = (tappaNotifica.letta == 1) ? true : false;
                                tappeNotifiche.add(tappa);
                            }
                        }
                        listTappeNotifiche = tappeNotifiche;

                    }
                }
        ).start();

    }

    /**
     * Does the same work as getNotificheApp, but on the calling thread, and it refills the
     * existing listTappeNotifiche object in place. While it runs, other readers see the list
     * emptied and then growing. When the method returns, the list is complete.
     */
    public static void getNotificheAppNoThread(Context context){

        ArrayList<TappaNotifica> arr = dbLocaleManager.getTappeNotificaAll();
        listTappeNotificheNONLette = dbLocaleManager.getTappeNotificaNonLette();
        listTappeNotifiche.clear();
        //Popolo arr listTappeNotifiche
        for(TappaNotifica tappaNotifica : arr){
            Tappa tappa = getTappaById(String.valueOf(tappaNotifica.tappa_id));
            // Stops missing from the database are skipped, the same as in the threaded version.
            if(tappa == null) {
                continue;
            }
            CategoriaTappa categoriaTappa = dbLocaleManager.getCategoriaIdByTappaId(tappaNotifica.tappa_id);

            TassonomiaWSModel obj = OrtoBotanicoApplication.tassonomia;
            if (obj == null) {
                obj = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(context);
            }

            // Like the threaded version, only the first route containing the category is kept.
            for(Percorso p : obj.percorsi){
                if(p.categorie.contains(""+categoriaTappa.categoria_id)){
                    tappa.percorso = p;
                    break;
                }

            }

            tappa.isLetta = (tappaNotifica.letta == 1) ? true : false;
            listTappeNotifiche.add(tappa);
        }

    }

    /**
     * Reads the pixel size of the default display and converts it to dp. Every text size is a
     * fixed fraction of the dp height. For example, 1920 px at density 3.0 gives mDpHeight 640, so
     * mSmallTextSize = 640*0.025 = 16.0 and mNormalTextSize = 17.92. Calling this again resets any
     * scaling that getSize applied.
     */
    public void getScreenSizes() {
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metricsInfo = new DisplayMetrics();
        display.getMetrics(metricsInfo);
        mWidthScreen = metricsInfo.widthPixels;
        mHeightScreen = metricsInfo.heightPixels;
        MareAtLog.i("DIMENSIONI SCHERMO", mWidthScreen +" - "+ mHeightScreen);
        mDensity  = getResources().getDisplayMetrics().density;
        mDpHeight = metricsInfo.heightPixels / mDensity;
        mDpWidth = metricsInfo.widthPixels / mDensity;
        // The calculation runs in double and is then narrowed to float. Each factor is
        // independent, so the order of the sizes follows the factors, not the field names.
        mUltraSmallTextSize = (float)((double)mDpHeight * 0.019);
        mVerySmallTextSize = (float)((double)mDpHeight * 0.022);
        mSmallTextSize = (float)((double)mDpHeight * 0.025);
        mLittleSmallTextSize = (float)((double)mDpHeight * 0.0265);
        mNormalTextSize	= (float)((double)mDpHeight * 0.028);
        mBigTextSize = (float)((double)mDpHeight * 0.030);
        mVeryBigTextSize = (float)((double)mDpHeight * 0.033);
        mVeryUltraBigTextSize = (float)((double)mDpHeight * 0.040);
        mUltraBigTextSize = (float)((double)mDpHeight * 0.036);
        mIperUltraBigTextSize = (float)((double)mDpHeight * 0.044);
        mTitolo1E2TextSize = (float)((double)mDpHeight * 0.088);
        mTitolo3E4TextSize= (float)((double)mDpHeight * 0.05);
        mTestoGiardinoOrtoTextSize = (float)((double)mDpHeight * 0.041);
        mNomeArea1E2TextSize = (float)((double)mDpHeight * 0.07);
        mTestiGrandiRicerca = (float)((double)mDpHeight * 0.06);
        mTestoNomePercorso = (float)((double)mDpHeight * 0.045);
    }

    /**
     * Multiplies every text size by the same factor in place. The change accumulates: two calls
     * with 0.8 leave sizes at 0.64 of the getScreenSizes values, so call it only once after each
     * getScreenSizes.
     */
    public static void scaleTextSizeValues(float min){
        mUltraSmallTextSize = (min * mUltraSmallTextSize);
        mVerySmallTextSize = (min * mVerySmallTextSize);
        mSmallTextSize = (min * mSmallTextSize);
        mLittleSmallTextSize = (min * mLittleSmallTextSize);
        mNormalTextSize	= (min * mNormalTextSize);
        mBigTextSize = (min * mBigTextSize);
        mVeryBigTextSize = (min * mVeryBigTextSize);
        mVeryUltraBigTextSize = (min * mVeryUltraBigTextSize);
        mUltraBigTextSize = (min * mUltraBigTextSize);
        mIperUltraBigTextSize = (min * mIperUltraBigTextSize);
        mTitolo1E2TextSize = (min * mTitolo1E2TextSize);
        mTitolo3E4TextSize= (min * mTitolo3E4TextSize);
        mTestoGiardinoOrtoTextSize = (min * mTestoGiardinoOrtoTextSize);
        mNomeArea1E2TextSize = (min * mNomeArea1E2TextSize);
        mTestiGrandiRicerca = (min * mTestiGrandiRicerca);
        mTestoNomePercorso = (min * mTestoNomePercorso);
    }

    /*Determina da quale sharedPreference prendere la size e applica un coefficiente alle dimension di default come da progetto*/
    public static void getSize(Context context){

        // A null value means no size was ever saved, and nothing is scaled. SMALL scales by 0.8,
        // for example 17.92 becomes 14.336, and BIG scales by 1.2. NORMAL, or any other stored
        // string, leaves the sizes unchanged.
        String size = getSizeFromPrefs(context);
        if(size != null){
            if(size.equals(Size.SMALL.name())){
                scaleTextSizeValues(0.8f);
            } else if (size.equals(Size.BIG.name())) {
                scaleTextSizeValues(1.2f);
            }
            return;
        }

        return;
    }

    /*Setta tutte i font in elenco all'inizio*/
    public void getFonts(){
        // The file names must match assets under fonts/. createFromAsset throws when an asset is
        // missing, which would stop onCreate.
        cuprum_bold = Typeface.createFromAsset(getAssets(),"fonts/Cuprum-Bold.ttf");
        cuprum_bold_italic = Typeface.createFromAsset(getAssets(),"fonts/Cuprum-BoldItalic.ttf");
        cuprum_italic = Typeface.createFromAsset(getAssets(),"fonts/Cuprum-Italic.ttf");
        cuprum_regular = Typeface.createFromAsset(getAssets(),"fonts/Cuprum-Regular.ttf");
        dinengsc = Typeface.createFromAsset(getAssets(),"fonts/dinengsc.ttf");
        arial = Typeface.createFromAsset(getAssets(),"fonts/Arial.ttf");
    }

    /**
     * Stores the whole login model as Gson JSON under LOGIN_OBJ. commit writes synchronously, and
     * its boolean result is ignored.
     */
    public static void setLoginObjToPrefs(Context context, LoginWSModel loginObj) {

        prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);

        Gson gson = new Gson();

        Editor prefsEditor = prefs.edit();
        String json = gson.toJson(loginObj);
        prefsEditor.putString(LOGIN_OBJ, json);
        prefsEditor.commit();

    }

    /**
     * When nothing has been stored, the empty default string makes Gson return null, so callers
     * must handle a null login.
     */
    public static LoginWSModel getLoginObjFromPrefs(Context context) {

        prefs = context.getSharedPreferences(LOGIN_PREFS, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs
                .getString(LOGIN_OBJ, "");
        LoginWSModel loginObj = gson.fromJson(json,
                LoginWSModel.class);

        return loginObj;
    }

    /**
     * Replaces the stored favourites with the JSON of the whole array. There is no merge with an
     * earlier copy.
     */
    public static void setArrayPreferitiObjToPrefs(Context context, PreferitiArray preferitiArray) {

        prefs = context.getSharedPreferences(PREFERITI_PREFS, Context.MODE_PRIVATE);

        Gson gson = new Gson();

        Editor prefsEditor = prefs.edit();
        String json = gson.toJson(preferitiArray);
        prefsEditor.putString(ARRAY_PREFERITI_OBJ, json);
        prefsEditor.commit();

    }

    /**
     * Returns null when no favourites have been saved yet, for the same reason as the login
     * getter.
     */
    public static PreferitiArray getArrayPreferitiObjFromPrefs(Context context) {

        prefs = context.getSharedPreferences(PREFERITI_PREFS, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs
                .getString(ARRAY_PREFERITI_OBJ, "");
        PreferitiArray preferitiArray = gson.fromJson(json,
                PreferitiArray.class);

        return preferitiArray;
    }

    /**
     * The history object is overwritten as a whole on each save.
     */
    public static void setCronologiaObjToPrefs(Context context, Cronologia cronologiaObj) {

        prefs = context.getSharedPreferences(CRONOLOGIA_PREFS, Context.MODE_PRIVATE);

        Gson gson = new Gson();

        Editor prefsEditor = prefs.edit();
        String json = gson.toJson(cronologiaObj);
        prefsEditor.putString(CRONOLOGIA_OBJ, json);
        prefsEditor.commit();

    }

    /**
     * Returns null when no history has been saved yet.
     */
    public static Cronologia getCronologiaObjFromPrefs(Context context) {

        prefs = context.getSharedPreferences(CRONOLOGIA_PREFS, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs
                .getString(CRONOLOGIA_OBJ, "");
        Cronologia cronologiaObj = gson.fromJson(json,
                Cronologia.class);

        return cronologiaObj;
    }

    /**
     * Returns the language chosen in onCreate. setLinguaToPrefs alone does not change it.
     */
    public static String getLanguageForWS() {

        return currentLanguage;
    }


    /**
     * Expected to receive a Size name, because getSize compares the stored string against SMALL
     * and BIG. Any other string is saved but has no effect on scaling.
     */
    public static void setSizeToPrefs(Context context, String size) {

        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);

        Editor prefsEditor = prefs.edit();
        prefsEditor.putString(FONT_SIZE, size);
        prefsEditor.commit();

    }

    /**
     * Stores the taxonomy JSON that every helper falls back to when the in-memory tassonomia field
     * is null.
     */
    public static void setTassonomiaObjToPrefs(Context context, TassonomiaWSModel tassonomiaObj) {

        prefs = context.getSharedPreferences(TASSONOMIA_PREFS, Context.MODE_PRIVATE);

        Gson gson = new Gson();
        Editor prefsEditor = prefs.edit();
        String json = gson.toJson(tassonomiaObj);
        prefsEditor.putString(TASSONOMIA_OBJ, json);
        prefsEditor.commit();

    }

    /**
     * Returns null when no taxonomy has been saved. The fallbacks in the helpers then dereference
     * a null object.
     */
    public static TassonomiaWSModel getTassonomiaObjFromPrefs(Context context) {

        prefs = context.getSharedPreferences(TASSONOMIA_PREFS, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = prefs
                .getString(TASSONOMIA_OBJ, "");
        TassonomiaWSModel obj = gson.fromJson(json,
                TassonomiaWSModel.class);

        return obj;
    }

    /**
     * Stores the profile code as an int, normally one of the PROFILO_* constants.
     */
    public static void setProfiloTypeToPrefs(Context context, int profiloType) {

        prefs = context.getSharedPreferences(PROFILO_PREFS, Context.MODE_PRIVATE);

        Editor prefsEditor = prefs.edit();

        prefsEditor.putInt(PROFILO_TYPE, profiloType);
        prefsEditor.commit();

    }

    public static int getProfiloTypeFromPrefs(Context context) {

        prefs = context.getSharedPreferences(PROFILO_PREFS, Context.MODE_PRIVATE);
        int profiloType = prefs.getInt(PROFILO_TYPE, 0);
        return profiloType;
    }

    /**
     * true means Italian. onCreate reads this through getLinguaFromPrefs to choose "it" or "en".
     */
    public static void setLinguaToPrefs(Context context, boolean isIT) {

        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);

        Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean(LINGUA_IT, isIT);
        prefsEditor.commit();

    }

    /**
     * Defaults to true, which means Italian, when the key is absent.
     */
    public static boolean getLinguaFromPrefs(Context context) {

        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(LINGUA_IT, true);

    }

    /**
     * Notifications count as on until explicitly turned off.
     */
    public static boolean getNotificheFromPrefs(Context context) {

        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(NOTIFICHE_ON, true);

    }

    public static void setNotificheToPrefs(Context context, boolean isNotificheON) {

        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);

        Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean(NOTIFICHE_ON, isNotificheON);
        prefsEditor.commit();

    }

    /**
     * Counts the stops and plants of a route. Category ids come from percorso.categorie, the stop
     * ids of each category are concatenated, and the stops are loaded in one query. The tassonomia
     * parameter is not read. Integer.valueOf throws on a non-numeric category id.
     */
    public static InfoSuPercorso getNumeroTappePianteOfPercorso(TassonomiaWSModel tassonomia, Percorso percorso){

        ArrayList<String> categorieString = percorso.categorie;

        ArrayList<Integer> categoriaIds = new ArrayList<>();
        for(String catID : percorso.categorie){
            categoriaIds.add(Integer.valueOf(catID));
        }

        ArrayList<Categoria> categorie = OrtoBotanicoApplication.dbLocaleManager.getCategorieById(categoriaIds);

        ArrayList<Integer> tappeIds = new ArrayList<Integer>();
        ArrayList<Integer> tappeIdsAll = new ArrayList<>();
        for(Categoria categoria : categorie){
            tappeIds = OrtoBotanicoApplication.dbLocaleManager.getTappeIdsByCategoria(Integer.valueOf(categoria.nid));
            tappeIdsAll.addAll(tappeIds);
        }

        ArrayList<Tappa> tappe = OrtoBotanicoApplication.dbLocaleManager.getTappeById(tappeIdsAll);

        tappeIds.clear();

        int nrPiante = 0;

        // Plants are counted as comma-separated ids. "12,15,20" counts 3. An empty string still
        // splits into one element, so it is tested and counts 0.
        for(Tappa tappa : tappe){
            String[] piante = tappa.pianteString.split(",");
            int pianteSize = piante.length;

            if (!tappa.pianteString.equals("")) {
                nrPiante = nrPiante + pianteSize;
            }
        }

        // The stop count is the number of rows returned by getTappeById for the collected ids.
        InfoSuPercorso info = new InfoSuPercorso(tappe.size(), nrPiante);

        return info;
    }

    /**
     * A null area returns a one-element list holding the current percorso_selected, which may
     * itself be null. Otherwise the routes follow the order of area.percorsi, and ids that match
     * no route are skipped.
     */
    public static ArrayList<Percorso> getPercorsiByArea(Context context, String idArea){

        ArrayList<Percorso> arr = new ArrayList<Percorso>();

        if(idArea == null){
            arr.add(percorso_selected);
        } else{

            TassonomiaWSModel tassonomia = OrtoBotanicoApplication.tassonomia;
            if (tassonomia == null) {
                tassonomia = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(context);
            }

            // A route listed under several matching areas, or listed twice, is added once per
            // occurrence.
            for(Area area: tassonomia.area){
                if(area.nid.equals(idArea)){
                    //inizio a creare la lista di percorsi
                    for(String id_percorso : area.percorsi){
                        for(Percorso p : tassonomia.percorsi){
                            if(p.nid.equals(id_percorso)){
                                arr.add(p);
                            }
                        }
                    }
                }
            }
        }

        return arr;

    }

    /**
     * Turns the route's category-id strings into integers and loads them in one query. The context
     * is not used.
     */
    public static ArrayList<Categoria> getCategorieByPercorso(Context context, Percorso percorso){
        ArrayList<Categoria> arr = new ArrayList<Categoria>();

        ArrayList<Integer> idList = new ArrayList<Integer>();

        for(String categoriaId: percorso.categorie){
            idList.add(Integer.valueOf(categoriaId));
        }

        arr = dbLocaleManager.getCategorieById(idList);

        return arr;

    }

    /**
     * Returns an empty list when no route has this nid. If several routes share the nid, the last
     * one wins, because arr is reassigned on each match.
     */
    public static ArrayList<Categoria> getCategorieByIdPercorso(Context context, String id_percorso){
        ArrayList<Categoria> arr = new ArrayList<Categoria>();

        TassonomiaWSModel tassonomia = OrtoBotanicoApplication.tassonomia;
        if (tassonomia == null) {
            tassonomia = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(context);
        }

        if(tassonomia.percorsi!= null) {
            for (Percorso p : tassonomia.percorsi) {

                if (p.nid.equals(id_percorso)) {
                    // per ogni categoria nel percorso
                    ArrayList<Integer> lista_id_cat = new ArrayList<Integer>();
                    for (String id_cat : p.categorie) {
                        lista_id_cat.add(Integer.valueOf(id_cat));
                    }
                    arr = dbLocaleManager.getCategorieById(lista_id_cat);

                }
            }
        }

        return arr;
    }

    /**
     * Like getCategorieByIdPercorso, but keeps only the category equal to selectedID. The result
     * is therefore that single category when the route contains it, and whatever the query returns
     * for an empty id list when it does not.
     */
    public static ArrayList<Categoria> getCategorieByIdCAT(Context context, String id_percorso, String selectedID){
        ArrayList<Categoria> arr = new ArrayList<Categoria>();

        TassonomiaWSModel tassonomia = OrtoBotanicoApplication.tassonomia;
        if (tassonomia == null) {
            tassonomia = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(context);
        }

        if(tassonomia.percorsi!= null) {
            for (Percorso p : tassonomia.percorsi) {

                if (p.nid.equals(id_percorso)) {
                    // per ogni categoria nel percorso
                    ArrayList<Integer> lista_id_cat = new ArrayList<Integer>();
                    for (String id_cat : p.categorie) {
                        if(id_cat.equals(selectedID))
                            lista_id_cat.add(Integer.valueOf(id_cat));
                    }
                    arr = dbLocaleManager.getCategorieById(lista_id_cat);

                }
            }
        }

        return arr;
    }

    /**
     * Uses the same comma counting as getNumeroTappePianteOfPercorso, over every stop of one
     * category. A stop with an empty plant string adds 0.
     */
    public static int getNumeroPianteByCategoria(Categoria categoria){
        ArrayList<Categoria> arr = new ArrayList<Categoria>();
        ArrayList<Pianta> piante = new ArrayList<>();

        ArrayList<Integer> tappeIds = dbLocaleManager.getTappeIdsByCategoria(Integer.valueOf(categoria.nid));

        int nrPiante = 0;

        for(Tappa tappa: dbLocaleManager.getTappeById(tappeIds)){
            String [] idPianteTappa = tappa.pianteString.split(",");
            int numeroPiante = idPianteTappa.length;

            if (!tappa.pianteString.equals("")) {
                nrPiante = nrPiante + numeroPiante;
            }
        }

        return nrPiante;
    }

    /**
     * Loads a category's stops through its numeric nid in two queries: stop ids first, then the
     * stops.
     */
    public static ArrayList<Tappa> getTappeByCategoria(Categoria categoria){
        ArrayList<Categoria> arr = new ArrayList<Categoria>();
        ArrayList<Pianta> piante = new ArrayList<>();

        ArrayList<Integer> tappeIds = dbLocaleManager.getTappeIdsByCategoria(Integer.valueOf(categoria.nid));

        return dbLocaleManager.getTappeById(tappeIds);
    }

    /**
     * Does the same as getTappeByCategoria, starting from the category id string. A non-numeric id
     * throws NumberFormatException.
     */
    public static ArrayList<Tappa> getTappeByIdCategoria(String categoriaId){
        ArrayList<Categoria> arr = new ArrayList<Categoria>();
        ArrayList<Pianta> piantaList = new ArrayList<>();
        ArrayList<Pianta> piante = new ArrayList<>();
        ArrayList<Object> pianteMinacce = new ArrayList<>();

        ArrayList<Integer> tappeIds = dbLocaleManager.getTappeIdsByCategoria(Integer.valueOf(categoriaId));

        return dbLocaleManager.getTappeById(tappeIds);
    }

    /**
     * Loops over the requested codes in order and adds every use whose codice matches, so the
     * result follows the input order. A code listed twice adds its uses twice. Unknown codes add
     * nothing.
     */
    public static ArrayList<Usi_Pianta> getUsiPiantaByIds(SchedaPiantaActivity activity, ArrayList<String> usi_piantaString) {
        ArrayList<Usi_Pianta> arr = new ArrayList<Usi_Pianta>();

        TassonomiaWSModel obj = OrtoBotanicoApplication.tassonomia;
        if (obj == null) {
            obj = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(activity);
        }

        for (String id : usi_piantaString) {
            //Cerco gli usi con quel determinato codice

            for (Usi_Pianta usi : obj.usi_pianta) {
                if (usi.codice.equals(id)) {
                    arr.add(usi);
                }
            }

        }

        return arr;
    }

    /**
     * Returns a window of three consecutive threat levels around the matched code, with
     * ordine_minaccia_pianta giving the match's position in that window (1, 2 or 3). It assumes
     * the list holds at least three entries. It returns null when no code matches.
     */
    public static InfoMinaccia getOrdineMinacciaByCodice(SchedaPiantaActivity activity, String minacciePiantaString) {

        TassonomiaWSModel obj = OrtoBotanicoApplication.tassonomia;
        if (obj ==null) {
            obj= OrtoBotanicoApplication.getTassonomiaObjFromPrefs(activity);
        }

        for(int i = 0; i< obj.minaccia_specie.size(); i++){
            Minaccia_Specie minacciaA = obj.minaccia_specie.get(i);

            if(minacciaA.codice.equals(minacciePiantaString)){
                //Ho trovato la corretta, quindi setto gli ordini correnti
                InfoMinaccia infoMinaccia = new InfoMinaccia();

                // With five levels, a match at index 2 gives indices 1, 2 and 3 with order 2. A
                // match at 0 gives 0, 1 and 2 with order 1. A match at 4 falls to the last branch
                // and gives 2, 3 and 4 with order 3.
                if(i>0 && i<(obj.minaccia_specie.size()-1)) {
                    //Minaccia in mezzo
                    infoMinaccia.minaccia1 = obj.minaccia_specie.get(i - 1);
                    infoMinaccia.minaccia2 = minacciaA;
                    infoMinaccia.minaccia3 = obj.minaccia_specie.get(i + 1);
                    infoMinaccia.ordine_minaccia_pianta = 2;
                }

                else if(i==0){
                    //Minaccia prima
                    infoMinaccia.minaccia1 = minacciaA;
                    infoMinaccia.minaccia2 = obj.minaccia_specie.get(i + 1);
                    infoMinaccia.minaccia3 = obj.minaccia_specie.get(i + 2);
                    infoMinaccia.ordine_minaccia_pianta = 1;
                }

                else{
                    infoMinaccia.minaccia1 = obj.minaccia_specie.get(i - 2);
                    infoMinaccia.minaccia2 = obj.minaccia_specie.get(i - 1);
                    infoMinaccia.minaccia3 = minacciaA;
                    infoMinaccia.ordine_minaccia_pianta = 3;
                }

                return infoMinaccia;
            }
        }

        return null;
    }

    /**
     * Collects the numeric nids of the related stops and loads them in one query. The activity
     * argument is not used.
     */
    public static ArrayList<Tappa> getTappeCorrelate(SchedaPiantaActivity activity, ArrayList<TappaCorrelata> tappaCorrelata) {
        ArrayList<Tappa> arr = new ArrayList<Tappa>();

        ArrayList<Integer> tappeIdsToFind = new ArrayList<>();
        for(TappaCorrelata correlata: tappaCorrelata){
            tappeIdsToFind.add(Integer.valueOf(correlata.nid));
        }

        return dbLocaleManager.getTappeById(tappeIdsToFind);
    }

    /**
     * Returns the position of the stop id in categoria.tappe. A missing id also returns 0, the
     * same value as a match in the first position.
     */
    public static int getIndiceTappaOfCategoriaById(Categoria categoria, String idTappa){

        for(int i = 0; i<categoria.tappe.size(); i++){
            if(categoria.tappe.get(i).equals(idTappa)){
                return i;
            }
        }

        return 0;
    }

    /**
     * Wraps one id in a list for the batch query and returns the first row, or null when there is
     * none. A non-numeric id throws before the query.
     */
    public static Pianta getPiantaById(String idPianta){

        ArrayList<Integer> idList = new ArrayList<>();
        idList.add(Integer.valueOf(idPianta));

        ArrayList<Pianta> piante = dbLocaleManager.getPianteById(idList);

        if(piante.size()>0){
            return piante.get(0);
        }

        return null;
    }

    /**
     * Works the same way for stops. getNotificheApp relies on the null result to drop
     * notifications for deleted stops.
     */
    public static Tappa getTappaById(String idTappa){

        ArrayList<Integer> idList = new ArrayList<>();
        idList.add(Integer.valueOf(idTappa));

        ArrayList<Tappa> tappe = dbLocaleManager.getTappeById(idList);

        if(tappe.size()>0){
            return tappe.get(0);
        }

        return null;
    }

    /**
     * Returns the colour of the first route with this nid, or an empty string when none matches.
     */
    public static String getColorePercorsoById(Context context, String id_percorso){


        TassonomiaWSModel tassonomia = OrtoBotanicoApplication.tassonomia;
        if (tassonomia == null) {
            tassonomia = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(context);
        }

        for(Percorso percorso: tassonomia.percorsi){
            if(percorso.nid.equals(id_percorso)){
                return percorso.colore;
            }
        }

        return "";
    }

    /*
    * Determina se bisogna saltare la parte di scelta della categoria perchè ci sono solo tappe
    * false: Ci sono anche categorie
    * true: Ci sono solo tappe
    * */
    public static boolean skipToCategorie(Context context, Percorso p) {

        ArrayList<Integer> ids = new ArrayList<>();
        for(String catId: p.categorie){
            ids.add(Integer.valueOf(catId));
        }

        // The result is based only on how many categories the typed query returns. Any non-empty
        // result means real categories exist, so the method returns false.
        ArrayList<Categoria> categorie = dbLocaleManager.getCategorieByIdAndTipo(ids);

        return (categorie.size()>0) ? false : true;
    }

    /**
     * When several stops share a code, the first row's nid is returned. An empty string means no
     * match.
     */
    public static String getIdTappaByCodice(String codice){

        ArrayList<Tappa> arr = dbLocaleManager.getTappeByCodice(codice);

        if(arr.size()>0){
            return arr.get(0).nid;
        }

        return "";
    }

    /**
     * A stop with a nid loads its plant ids through the database link table. Otherwise the ids are
     * parsed from pianteString. The plants are sorted by Pianta's natural order. Any exception,
     * such as Integer.valueOf on an empty or malformed id, gives an empty list instead.
     */
    public static ArrayList<Pianta> getPianteByTappa(Tappa tappa){

        try{
            ArrayList<Integer> idPianteInt = new ArrayList<>();
            ArrayList<Pianta> piante = new ArrayList<>();

            if(tappa.nid.length()>0){
                idPianteInt = dbLocaleManager.getPianteIdsByTappa(Integer.valueOf(tappa.nid));
            } else{
                String[] idPiante = tappa.pianteString.split(",");

                for(int ii = 0; ii<idPiante.length; ii++){
                    idPianteInt.add(Integer.valueOf(idPiante[ii]));
                }
            }

            piante = dbLocaleManager.getPianteById(idPianteInt);
            Collections.sort(piante);
            return piante;
        } catch(Exception e){
            return new ArrayList<>();
        }
    }

    /**
     * Scans every stop for one whose plant list holds idPianta, then returns the colour of the
     * first route containing that stop's category. If that category belongs to no route, the scan
     * moves on to later stops. It returns an empty string when nothing matches or when anything
     * throws.
     */
    public static String getColorPianta(String idPianta, Context context){

        try {

            ArrayList<Tappa> tappe = dbLocaleManager.getTappe();

            for (Tappa tappa : tappe) {

                String[] idPiante = tappa.pianteString.split(",");
                boolean hasPianta = false;

                // Ids are compared as exact strings, so "7" does not match "17".
                for (String id : idPiante) {
                    if (id.equals(idPianta)) {
                        hasPianta = true;
                        break;
                    }
                }

                if (hasPianta) {
                    CategoriaTappa categoriaTappa = dbLocaleManager.getCategoriaIdByTappaId(Integer.parseInt(tappa.nid));

                    TassonomiaWSModel obj = OrtoBotanicoApplication.tassonomia;
                    if (obj == null) {
                        obj = OrtoBotanicoApplication.getTassonomiaObjFromPrefs(context);
                    }

                    for (Percorso p : obj.percorsi) {

                        if (p.categorie.contains("" + categoriaTappa.categoria_id)) {
                            return p.colore;
                        }
                    }
                }
            }

            return "";
        } catch (Exception e){
            return "";
        }
    }

    /**
     * Returns null when no size was ever saved. getSize then leaves the text sizes unscaled.
     */
    public static String getSizeFromPrefs(Context context) {
        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);
        return prefs.getString(FONT_SIZE, null);
    }

    @SuppressLint("ApplySharedPref")
    @VisibleForTesting
    public static void resetSizePrefs(Context context) {
        // Removing the key makes getSizeFromPrefs return null, so the next getSize applies no
        // scaling.
        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);
        //Rimuovo la stringa delle size
        prefs.edit().remove(FONT_SIZE).commit();
    }

    public static void setCheckDialogStateToPrefs(Context context, boolean isDialogChecked) {

        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);

        Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean(IS_DIALOG_CHECKED, isDialogChecked);
        prefsEditor.commit();
    }

    /**
     * Returns false until the dialog state has been saved.
     */
    public static boolean getCheckDialogStateFromFrefs(Context context) {
        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_DIALOG_CHECKED, false);

    }

    public static void setDevAPIToPrefs(Context context, boolean devAPI) {

        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);

        Editor prefsEditor = prefs.edit();

        prefsEditor.putBoolean(API, devAPI);
        prefsEditor.commit();

    }

    /**
     * Defaults to true when the key is absent. The value is autoboxed into a Boolean.
     */
    public static Boolean getDevAPIFromPrefs(Context context) {

        prefs = context.getSharedPreferences(NOTIFICHE_PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(API, true);

    }

    /**
     * getSize compares these names against the stored string. Only SMALL and BIG change the text
     * sizes.
     */
    public enum Size {
        SMALL, NORMAL, BIG
    }

    //Registro un enum con tutti i tipi di Tracker
    public enum TrackerName {
        APP_TRACKER, // Tracker (only) used in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }
}
