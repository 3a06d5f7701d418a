package com.minotec.ortobotanicopd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minotec.ortobotanicopd.MenuActivity;
import com.minotec.ortobotanicopd.NavGeoActivity;
import com.minotec.ortobotanicopd.PercorsiActivity;
import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.model.InfoSuPercorso;
import com.minotec.ortobotanicopd.scrollview.NotifyingScrollView;
import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.Area;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.MareAtLog;
import com.minotec.ortobotanicopd.utilities.Percorso;
import com.minotec.ortobotanicopd.utilities.TassonomiaWSModel;

import java.util.ArrayList;

import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.LARGHEZZA_MAX_NOME_PERCORSO_2;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.listTappeNotifiche;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mBigTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mHeightScreen;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mNomeArea1E2TextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mSmallTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mUltraBigTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mUltraSmallTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mVeryUltraBigTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mWidthScreen;

/**
 * Screen for one chosen area. It shows the area name, one card per route of that area and a final
 * navigation card, under a fake action bar that fades in while scrolling. InflateParams is
 * suppressed because rows are inflated with a null root and get their layout params set by hand.
 */
@SuppressLint("InflateParams") public class SecondoFragment extends Fragment {

    /*Componenti GUI*/
    View view;
    TextView textViewActionBarTitle;
    private RelativeLayout fakeActionBar;

    /*Dichiarazioni dei dati dinamici*/
    private Activity mActivity;
    /*Area scelta dall'utente*/
    private Area area_scelta;
    /*Lista dei percorsi appartenenti all'area*/
    private ArrayList<Percorso> percorsi_area = new ArrayList<>();
    /*Indice del percorso con flag percorso principale==1*/
    private int firstIndexPercorso = 0;
    /*Variabile utilizzata per tenere a riferimento il percorso da mostrare nella mappa*/
    private Percorso firstPercorso;

    /**
     * Questo listener gestisce lo scrolling della scrollview. Più precisamente utilizza la scrollview personalizzata
     * (definita nel package com.minotec.ortobotanicopd.scrollview.NotifyingScrollView).
     * Successivamente si aggiunge alla scrollview il listener ogni volta che viene creato un fragment.
     * Questo metodo permette di creare delle animazioni sullo scrolling.
     */
    private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {

        @Override public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            // The title switches at ALTEZZA_FAKE_ACTION_BAR while the colour fades over
            // zeroFinish. The two thresholds are independent, so the title can change before or
            // after the bar becomes opaque.
            if (t >= ALTEZZA_FAKE_ACTION_BAR) {
                setFakeActionBar(true, t, who);
            } else {
                setFakeActionBar(false, t, who);
            }
        }
    };

    /*Eventuali colori alpha applicati alla fake action bar*/
    int zeroInit = 0;
    /**
     * Computed once, when the fragment instance is created, from the static screen height. That
     * height must already be set at that point. For example, 1920 * 10 / 100 = 192 pixels of
     * scroll over which the bar fades in.
     */
    int zeroFinish = mHeightScreen * 10 / 100;
    float alpha = 0;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*Inizializzazioni GUI*/
        view = inflater.inflate(R.layout.secondo_fragment, container, false);
        /*Set delle dimensioni per la fake action bar*/
        fakeActionBar = (RelativeLayout) view.findViewById(R.id.fakeActionBar);
        // Height is fixed in pixels from the application constant, and it is the same value that
        // the scroll listener compares against.
        fakeActionBar.getLayoutParams().height = ALTEZZA_FAKE_ACTION_BAR;
        /*Set delle caratteristiche per la textView title nella fake action bar*/
        textViewActionBarTitle = (TextView) view.findViewById(R.id.textViewActionBarTitle);
        textViewActionBarTitle.setTextColor(getResources().getColor(R.color.white));
        textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
        textViewActionBarTitle.setTextSize(mVeryUltraBigTextSize);
        /*Set delle caratteristiche per la textView notifiche nella fake action bar*/
        TextView textViewActionBarNotifiche = (TextView) view.findViewById(R.id.textViewActionBarNotifiche);
        textViewActionBarNotifiche.setTextColor(getResources().getColor(R.color.white));
        textViewActionBarNotifiche.setTextSize(mUltraSmallTextSize);
        /*Set delle caratteristiche per la imageView notifiche nella fake action bar*/
        ImageView imageViewNotificheBarra = (ImageView) view.findViewById(R.id.imageViewNotificheBarra);
        imageViewNotificheBarra.setVisibility(View.INVISIBLE);
        /*Se vi sono notifiche possiamo mettere la scritta in evidenza semplicemente*/
        if (listTappeNotifiche.size() > 0) {
            textViewActionBarNotifiche.setText(listTappeNotifiche.size() + "");
            imageViewNotificheBarra.setVisibility(View.VISIBLE);
        }
        /*Set onclick del button home nella fake actionbar*/
        ImageView actionBarHome = (ImageView) view.findViewById(R.id.actionBarHome);
        actionBarHome.setOnClickListener(new OnClickListener() {

            // The host activity must be a MenuActivity, otherwise this cast throws
            // ClassCastException.
            @Override public void onClick(View v) {
                ((MenuActivity) mActivity).finish();
            }
        });
        /*Set onclick del button cerca nella fake actionbar*/
        final ImageView actionBarCerca = (ImageView) view.findViewById(R.id.actionBarCerca);
        actionBarCerca.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //show ricerca
                SearchFragment.Companion.show(getActivity());
            }
        });
        /*Inizializzazione dei dati dinamici*/
        String nidAreaScelta = getArguments().getString("NID_AREA_SCELTA");
        // Uses the in-memory taxonomy when present, otherwise reloads it from preferences.
        // mActivity is already set because onAttach runs before onCreateView.
        TassonomiaWSModel tassonomia = (OrtoBotanicoApplication.tassonomia != null) ? OrtoBotanicoApplication.tassonomia : OrtoBotanicoApplication.getTassonomiaObjFromPrefs(mActivity);
        // There is no break, so if several areas share the nid the last one wins. If none matches,
        // area_scelta stays null and the methods below that check it show no name and no routes.
        for (Area a : tassonomia.area) {
            if (a.nid.equals(nidAreaScelta)) {
                this.area_scelta = a;
            }
        }
        /*Set del colore alfa iniziale*/
        NotifyingScrollView notifyingScrollView = (NotifyingScrollView) view.findViewById(R.id.notifying_scroll_view);
        notifyingScrollView.setOnScrollChangedListener(mOnScrollChangedListener);
        // Initial paint at scroll 0 gives a fully transparent bar and the default title. It must
        // come after fakeActionBar and textViewActionBarTitle are looked up above.
        setFakeActionBar(false, 0, notifyingScrollView);

        /*Set del nome dell'area corrente*/
        setNomeArea();

        /*Set della lista dei percorsi*/
        addPercorsi();
        /*Abstract area-percorsi*/
        setAbstract();
        /*Set del layout che permette di andare alla vista della mappa con i percorsi*/
        setLayoutLeggiInfo();
        return view;
    }

    /**
     * Metodo che imposta una fake action bar quando lo scrollview scorre verso l'alto in modo da far risaltare
     * il titolo dell'area o dell'azienda
     * Per disattivare si imposta a false il primo parametro scrolled
     *
     * @param scrolled
     */
    private void setFakeActionBar(boolean scrolled, int scrolly, ScrollView who) {
        /*Set del colore di sfondo della fake action bar in base alla posizione dello scrolling*/
        setColorWithAlpha(scrolly, who);
        if (scrolled) {
            textViewActionBarTitle.setText(area_scelta.nome.toUpperCase());
        } else {
            textViewActionBarTitle.setText(getResources().getString(R.string.action_bar_title_not_scroll));
        }
    }

    /**
     * Metodo che in base allo scroll effettuato cambia l'alfa del background color della actionbar
     *
     * @param scrolly l'indice di scrolling
     * @param who     lo scrollview che gestisce lo scroll
     */
    private void setColorWithAlpha(int scrolly, ScrollView who) {
        if (scrolly <= zeroFinish) {
            // Alpha grows linearly from 0 at the top to 1 at zeroFinish. With zeroInit 0 and
            // zeroFinish 192, a scroll of 96 gives 0.5. Math.abs keeps it non-negative even for a
            // negative scroll offset.
            alpha = (Math.abs(zeroInit - scrolly) / (float) ((zeroFinish - zeroInit)));
            // Scales alpha to a byte-sized value before truncation to int. For example, 0.5 gives
            // 127, hex "7f", and the colour "#7f036b5a"; 1 gives 255, hex "ff".
            float value = 255 * alpha / 1;
            String value_string = Integer.toHexString((int) value);
            // Small values give a single hex digit. A scroll of 5 out of 192 gives 6.67, truncated
            // to 6, giving "6". That digit is padded to "06" so the string stays in #AARRGGBB
            // form.
            if (value_string.length() == 1) {
                value_string = "0" + value_string;
            }
            String comp = "#" + value_string + "036b5a";

            // Color.parseColor throws IllegalArgumentException on a malformed string. The catch
            // logs it and leaves the previous background in place, so scrolling never crashes
            // here.
            try {
                int color = Color.parseColor(comp);
                MareAtLog.i("COLORE BARRA", comp + " - " + scrolly + " - " + alpha + " - " + value);
                fakeActionBar.setBackgroundColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (scrolly > zeroFinish) {
            fakeActionBar.setBackgroundColor(Color.parseColor("#" + "036b5a"));
            MareAtLog.i("COLORE BARRA", " FULL COLOR");
        }
    }

    private void setNomeArea() {
        /*textview nome1*/
        TextView textViewNomeArea1 = (TextView) view.findViewById(R.id.textViewNomeArea1);
        textViewNomeArea1.setTextColor(getResources().getColor(R.color.white));
        textViewNomeArea1.setTypeface(OrtoBotanicoApplication.dinengsc);
        textViewNomeArea1.setTextSize(mNomeArea1E2TextSize);
        /*textview nome2*/
        TextView textViewNomeArea2 = (TextView) view.findViewById(R.id.textViewNomeArea2);
        textViewNomeArea2.setTextColor(getResources().getColor(R.color.white));
        textViewNomeArea2.setTypeface(OrtoBotanicoApplication.dinengsc);
        textViewNomeArea2.setTextSize(mNomeArea1E2TextSize);
        textViewNomeArea2.setVisibility(View.GONE);
        if (area_scelta != null) {
            textViewNomeArea1.setText(area_scelta.nome.toUpperCase());
        }
    }

    private void setAbstract() {
        RelativeLayout layoutAbstract = (RelativeLayout) view.findViewById(R.id.layoutAbstract);
        layoutAbstract.setVisibility(View.GONE);
    }

    private void setLayoutLeggiInfo() {
        RelativeLayout layoutLeggiInfo = (RelativeLayout) view.findViewById(R.id.layoutLeggiInfo);
        // Integer percentages multiply before dividing to keep precision. For example, 1080 * 40 /
        // 100 = 432 px.
        layoutLeggiInfo.getLayoutParams().width = mWidthScreen * 40 / 100;
        layoutLeggiInfo.getLayoutParams().height = mHeightScreen * 8 / 100;
        TextView textViewLeggiInfo = (TextView) view.findViewById(R.id.textViewLeggiInfo);
        textViewLeggiInfo.setText(getResources().getString(R.string.mappa));
        textViewLeggiInfo.setTextColor(getResources().getColor(R.color.white));
        textViewLeggiInfo.setTextSize(mUltraBigTextSize);
        textViewLeggiInfo.setTypeface(OrtoBotanicoApplication.dinengsc);
        // Sized and wired, but kept invisible, so the map shortcut is not shown.
        layoutLeggiInfo.setVisibility(View.INVISIBLE);//al momento è da nascondere
        layoutLeggiInfo.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                /*Ora abbiamo:
                * 1) nome e abstract dell'area
				* 2) i percorsi collegati all'area
				* 3) I dati dei percorsi collegati all'area
				* prendo il primo percorso con flag percorso principale e la mostrerò nella mappa
				* all'interno del pager
				* iniziamo col caricare il nid per la suddivisione delle categorie
				* */
                boolean skipped = OrtoBotanicoApplication.skipToCategorie(mActivity, firstPercorso);

                Intent i = new Intent(mActivity, PercorsiActivity.class);
                // Same two branches as a click on a route row. Here the skipped branch keeps
                // firstIndexPercorso, and both branches request the map. It relies on
                // firstPercorso and firstIndexPercorso as left by addPercorsi.
                if (skipped) {
                    i.putExtra("POSIZIONE_PAGER", firstIndexPercorso);
                    i.putExtra("INDICE_VISUALIZZAZIONE_PAGER", PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE);
                    i.putExtra("NID_SELEZIONE", firstPercorso.nid);
                    i.putExtra("SHOW_MAP", true);
                    i.putExtra("URL_PIANTA", firstPercorso.icona_pianta);
                    i.putExtra("SKIPPED", skipped);
                    //so che il nid del percorso lo devo prendere, quindi posso impostare il valore in percorso selected
                    OrtoBotanicoApplication.percorso_selected = firstPercorso;
                } else {
                    i.putExtra("POSIZIONE_PAGER", firstIndexPercorso);
                    i.putExtra("INDICE_VISUALIZZAZIONE_PAGER", PercorsiActivity.VISUALIZZA_PAGER_PERCORSI);
                    i.putExtra("NID_SELEZIONE", area_scelta.nid);
                    i.putExtra("SHOW_MAP", true);
                    i.putExtra("SKIPPED", skipped);
                    //so che il nid del percorso lo devo prendere, quindi posso impostare il valore in percorso selected
                    OrtoBotanicoApplication.percorso_selected = firstPercorso;
                }
                startActivity(i);

            }
        });
    }

    private void addPercorsi() {
        /*prendo la tassonomia per ricavare la lista dei percorsi che è stato fatto nel fragment precedente*/
        TassonomiaWSModel tassonomia = (OrtoBotanicoApplication.tassonomia != null) ? OrtoBotanicoApplication.tassonomia : OrtoBotanicoApplication.getTassonomiaObjFromPrefs(mActivity);
        final DrawableManager mDrawableManager = new DrawableManager();
        /*Caricamento layout dinamico*/
        LinearLayout layoutIntoNotifyScrollView = (LinearLayout) view.findViewById(R.id.layoutIntoNotifyScrollView);
        /*Parametri per il layout dinamico*/
        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int margin_top = mHeightScreen * 1 / 100;
        // 95% width plus a 5% left margin fills exactly the screen width, for example 1026 + 54 on
        // a 1080 px screen.
        int width = mWidthScreen * 95 / 100;
        int margin_left = mWidthScreen * 5 / 100;
        int height = mHeightScreen * 18 / 100;
        /*aggiungo dinamicamente i percorsi*/
        // The list is rebuilt with the view, so a view made again holds each route once.
        percorsi_area.clear();
        if (area_scelta != null) {
            // Routes keep the order of area_scelta.percorsi, not the taxonomy order. A nid
            // matching several taxonomy entries adds each of them.
            for (String nid : area_scelta.percorsi) {
                for (Percorso p : tassonomia.percorsi) {
                    if (p.nid.equals(nid)) {
                        /*Il percorso associato ad un id lo salviamo in una lista che andrà utilizzata successivamente per creare i vari percorsi;*/
                        percorsi_area.add(p);
                    }
                }
            }
        }
        for (int i = 0; i < percorsi_area.size(); i++) {
            /*Carico il percorso previsto di default per l'apertura sulla mappa*/
            if (i == 0) {//prendo il primo
                // Index 0 is the default route for the map. Any route flagged Percorso_Principale
                // "1" replaces it, and the last flagged one wins. With an empty list firstPercorso
                // stays null and firstIndexPercorso stays 0.
                firstPercorso = percorsi_area.get(i);
            }
            final Percorso currentPercorso = percorsi_area.get(i);
            if (currentPercorso.Percorso_Principale.equals("1")) {
                firstPercorso = currentPercorso;
                firstIndexPercorso = i;
            }
            final int indice = i;
            // Inflated with a null root, so the XML root params are dropped. mainContainer
            // receives LinearLayout params below instead.
            final View itemView = inflater.inflate(R.layout.form_percorso, null);

            LinearLayout linearDataPercorso = (LinearLayout) itemView.findViewById(R.id.linearDataPercorso);
            // The data row is shown only for routes flagged "1" as highlighted; others collapse it
            // with GONE so it takes no space.
            if (currentPercorso.percorso_in_evidenza.equals("1")) {
                linearDataPercorso.setVisibility(View.VISIBLE);
            } else {
                linearDataPercorso.setVisibility(View.GONE);
            }
            layoutIntoNotifyScrollView.addView(itemView);
            RelativeLayout mainContainer = (RelativeLayout) itemView.findViewById(R.id.rootForm);
            /*Setto i parametri del layout principale del percorso*/
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(margin_left, margin_top, 0, 0);
            mainContainer.setLayoutParams(params);
            /*Splittazione del colore*/
            itemView.post(new Runnable() {
                @Override public void run() {
                    /*Carico il colore della mia linea nella barra laterale del layout*/
                    FrameLayout layoutLineaSinistra = (FrameLayout) itemView.findViewById(R.id.layoutLineaSinistra);
                    layoutLineaSinistra.getLayoutParams().width = mWidthScreen * 2 / 100;
                    layoutLineaSinistra.getLayoutParams().height = itemView.getMeasuredHeight();
                    // colore is stored without the leading "#" and must be 6 or 8 hex digits.
                    // Otherwise parseColor throws here, and there is no catch.
                    layoutLineaSinistra.setBackgroundColor(Color.parseColor("#" + currentPercorso.colore));
                    itemView.requestLayout();
                }
            });
            /*Carico il nome del percorso*/
            TextView textViewNomePercorso = (TextView) itemView.findViewById(R.id.nome_percorso);
            textViewNomePercorso.setTextSize(mBigTextSize);
            textViewNomePercorso.setTextColor(getResources().getColor(R.color.black));
            textViewNomePercorso.setTypeface(OrtoBotanicoApplication.cuprum_regular);
            textViewNomePercorso.setText(currentPercorso.nome);
            textViewNomePercorso.getLayoutParams().width = LARGHEZZA_MAX_NOME_PERCORSO_2;
            /*Carico le tappe del percorso*/
            InfoSuPercorso infoSuPercorso = OrtoBotanicoApplication.getNumeroTappePianteOfPercorso(tassonomia, currentPercorso);
            ImageView imageViewTappe = (ImageView) itemView.findViewById(R.id.imageViewTappe);
            // The icons load on a background thread into the given ImageView, at 5% or 6% of the
            // screen width.
            mDrawableManager.fetchDrawableOnThread(mWidthScreen * 5 / 100, currentPercorso.icona_tappa, imageViewTappe);
            TextView textViewNumeroTappe = (TextView) itemView.findViewById(R.id.textViewNumeroTappe);
            textViewNumeroTappe.setTextSize(mVeryUltraBigTextSize);
            textViewNumeroTappe.setTextColor(getResources().getColor(R.color.black));
            textViewNumeroTappe.setTypeface(OrtoBotanicoApplication.dinengsc);
            textViewNumeroTappe.setText(String.valueOf(infoSuPercorso.numero_tappe));
            TextView textViewTappe = (TextView) itemView.findViewById(R.id.textViewTappe);
            textViewTappe.setTextSize(mUltraSmallTextSize);
            textViewTappe.setTextColor(getResources().getColor(R.color.black));
            textViewTappe.setTypeface(OrtoBotanicoApplication.cuprum_regular);
            textViewTappe.setText(getResources().getString(R.string.textViewTappe));
            /*Carico le piante del percorso*/
            ImageView imageViewPiante = (ImageView) itemView.findViewById(R.id.imageViewPiante);
            mDrawableManager.fetchDrawableOnThread(mWidthScreen * 6 / 100, currentPercorso.icona_pianta, imageViewPiante);
            TextView textViewNumeroPiante = (TextView) itemView.findViewById(R.id.textViewNumeroPiante);
            textViewNumeroPiante.setTextSize(mVeryUltraBigTextSize);
            textViewNumeroPiante.setTextColor(getResources().getColor(R.color.black));
            textViewNumeroPiante.setTypeface(OrtoBotanicoApplication.dinengsc);
            textViewNumeroPiante.setText(String.valueOf(infoSuPercorso.numero_piante));
            TextView textViewPiante = (TextView) itemView.findViewById(R.id.textViewPiante);
            textViewPiante.setTextSize(mUltraSmallTextSize);
            textViewPiante.setTextColor(getResources().getColor(R.color.black));
            textViewPiante.setTypeface(OrtoBotanicoApplication.cuprum_regular);
            textViewPiante.setText(getResources().getString(R.string.textViewPiante));
            /*Carico il tempo del percorso*/
            ImageView imageViewTempo = (ImageView) itemView.findViewById(R.id.imageViewTempo);
            mDrawableManager.fetchDrawableOnThread(mWidthScreen * 5 / 100, currentPercorso.icona_durata, imageViewTempo);
            TextView textViewNumeroTempo = (TextView) itemView.findViewById(R.id.textViewNumeroTempo);
            textViewNumeroTempo.setTextSize(mVeryUltraBigTextSize);
            textViewNumeroTempo.setTextColor(getResources().getColor(R.color.black));
            textViewNumeroTempo.setTypeface(OrtoBotanicoApplication.dinengsc);
            textViewNumeroTempo.setText(currentPercorso.durata);
            TextView textViewMin = (TextView) itemView.findViewById(R.id.textViewMin);
            textViewMin.setTextSize(mSmallTextSize);
            textViewMin.setTextColor(getResources().getColor(R.color.black));
            textViewMin.setTypeface(OrtoBotanicoApplication.dinengsc);
            textViewMin.setText(" min");
            TextView textViewTempo = (TextView) itemView.findViewById(R.id.textViewTempo);
            textViewTempo.setTextSize(mUltraSmallTextSize);
            textViewTempo.setTextColor(getResources().getColor(R.color.black));
            textViewTempo.setTypeface(OrtoBotanicoApplication.cuprum_regular);
            textViewTempo.setText(getResources().getString(R.string.textViewTempo));
            /*Click su un percorso*/
            itemView.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    boolean skipped = OrtoBotanicoApplication.skipToCategorie(mActivity, currentPercorso);
                    Intent i = new Intent(mActivity, PercorsiActivity.class);

                    // When the taxonomy allows skipping to categories, the pager opens at position
                    // 0 on view 2, keyed by the route nid. Otherwise it opens at this route's
                    // index on view 1, keyed by the area nid. percorso_selected is set to this
                    // route in both cases.
                    if (skipped) {
                        i.putExtra("POSIZIONE_PAGER", 0);
                        i.putExtra("INDICE_VISUALIZZAZIONE_PAGER", PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE);
                        i.putExtra("NID_SELEZIONE", currentPercorso.nid);
                        i.putExtra("URL_PIANTA", currentPercorso.icona_pianta);
                        i.putExtra("SKIPPED", skipped);
                        //so che il nid del percorso lo devo prendere, quindi posso impostare il valore in percorso selected
                        OrtoBotanicoApplication.percorso_selected = currentPercorso;
                    } else {
                        i.putExtra("POSIZIONE_PAGER", indice);
                        i.putExtra("INDICE_VISUALIZZAZIONE_PAGER", PercorsiActivity.VISUALIZZA_PAGER_PERCORSI);
                        i.putExtra("NID_SELEZIONE", area_scelta.nid);
                        i.putExtra("SKIPPED", skipped);
                        //so che il nid del percorso lo devo prendere, quindi posso impostare il valore in percorso selected
                        OrtoBotanicoApplication.percorso_selected = currentPercorso;
                    }
                    startActivity(i);
                }
            });
        }
        /*AGGIUNGO LAYOUT NAVIGAZIONE*/
        View itemNavigazione = inflater.inflate(R.layout.form_navigazione, null);
        layoutIntoNotifyScrollView.addView(itemNavigazione);
        int marginTopFormNav = mHeightScreen * 1 / 100;
        int widthFormNav = mWidthScreen * 95 / 100;
        int marginLeftFormNav = mWidthScreen * 5 / 100;
        int heightFormNav = mHeightScreen * 12 / 100;
        RelativeLayout rootFormNav = (RelativeLayout) itemNavigazione.findViewById(R.id.rootFormNav);
        LinearLayout.LayoutParams paramsFormNav = new LinearLayout.LayoutParams(widthFormNav, heightFormNav);
        paramsFormNav.setMargins(marginLeftFormNav, marginTopFormNav, 0, marginTopFormNav);
        rootFormNav.setLayoutParams(paramsFormNav);
        FrameLayout layoutLineaSinistraNavigazione = (FrameLayout) itemNavigazione.findViewById(R.id.layoutLineaSinistra);
        layoutLineaSinistraNavigazione.getLayoutParams().width = mWidthScreen * 2 / 100;
        layoutLineaSinistraNavigazione.setBackgroundColor(getResources().getColor(R.color.green_giardino_orto));
        TextView textViewNavigazione = (TextView) itemNavigazione.findViewById(R.id.textViewNavigazione);
        textViewNavigazione.setTextSize(mBigTextSize);
        textViewNavigazione.setTextColor(getResources().getColor(R.color.black));
        textViewNavigazione.setTypeface(OrtoBotanicoApplication.cuprum_regular);
        textViewNavigazione.setText(getResources().getString(R.string.textViewNavigazione));
        itemNavigazione.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent i = new Intent(mActivity, NavGeoActivity.class);
                startActivity(i);
            }
        });
    }

    @Override public void onResume() {
        super.onResume();
        TextView textViewActionBarNotifiche = (TextView) view.findViewById(R.id.textViewActionBarNotifiche);
        ImageView imageViewNotificheBarra = (ImageView) view.findViewById(R.id.imageViewNotificheBarra);
        imageViewNotificheBarra.setVisibility(View.INVISIBLE);
        // onResume always runs after onCreateView. The badge therefore ends up showing the unread
        // count here, replacing the total set from listTappeNotifiche at creation.
        if (OrtoBotanicoApplication.listTappeNotificheNONLette.size() > 0) {
            textViewActionBarNotifiche.setText(OrtoBotanicoApplication.listTappeNotificheNONLette.size() + "");
            imageViewNotificheBarra.setVisibility(View.VISIBLE);
        } else {
            // Clears the old number when nothing is unread, since the view can be reused across
            // resumes.
            textViewActionBarNotifiche.setText("");
            imageViewNotificheBarra.setVisibility(View.INVISIBLE);
        }
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for use in onCreateView and in the click listeners, which need a Context for
        // intents and the inflater.
        mActivity = activity;
    }

}
