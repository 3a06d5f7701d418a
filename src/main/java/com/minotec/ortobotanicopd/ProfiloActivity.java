/*
 * Builds the profile screen as a fragment that lists the user's saved favourites ("preferiti") and
 * viewed history ("cronologia"), both loaded from the application's preference storage, with two
 * tabs to switch between them and an edit mode for deleting items. onCreateView inflates the
 * layout, loads both lists in reverse stored order, then setScrollViewElements styles the tabs and
 * calls setSelezione, which rebuilds the visible rows through populateScrollView. The fields
 * is_preferiti_selected, sticky_elimina_showed, sticky_elimina_selezionati_on and the two
 * selection counters are shared state read by every rebuild. In edit mode each row gets a
 * checkbox; toggling it updates the item's selected flag and counter, which enable or disable the
 * delete-selected bar button. The delete listeners write the new list back to preferences and then
 * rebuild the rows.
 */
package com.minotec.ortobotanicopd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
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

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.model.CronElement;
import com.minotec.ortobotanicopd.model.Cronologia;
import com.minotec.ortobotanicopd.model.PreferitiArray;
import com.minotec.ortobotanicopd.model.Preferito;
import com.minotec.ortobotanicopd.scrollview.NotifyingScrollView;
import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.Pianta;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;

/**
 * A support-library Fragment despite its name; create it through newInstance so the background
 * flag is present in its arguments.
 */
public class ProfiloActivity extends Fragment {

    /**
     * Favourites as displayed, in reverse of their stored order; the deleted-selected path
     * reverses back before saving.
     */
    private ArrayList<Preferito> array_preferiti;
    /**
     * History entries as displayed, in reverse of their stored order, like array_preferiti.
     */
    private ArrayList<CronElement> array_cron_elements;
    private DrawableManager dMan;
    /**
     * True while the favourites tab is active, false for history; every rebuild, both tab bars and
     * both delete actions branch on it.
     */
    private boolean is_preferiti_selected = true;
    /**
     * Single arrow under the tab buttons; setSelezione moves it under whichever tab is active and
     * hides it when that list is empty.
     */
    private ImageView arrowPreferiti;

    // variabili preferiti e cronologia selezionati per eliminare
    private boolean sticky_elimina_showed = false;
    /**
     * True only while at least one checkbox has been ticked since the last reset; controls whether
     * the delete-selected button is clickable.
     */
    private boolean sticky_elimina_selezionati_on = false;
    /**
     * Number of favourites ticked; incremented and decremented by the row checkboxes, and when it
     * drops back to zero the delete-selected button is turned off.
     */
    private int num_pref_selected;
    private int num_cron_elem_selected;

    /**
     * Key under which newInstance stores the background flag and onCreateView reads it back.
     */
    private static final String BACKGROUND_ENABLED = "BACKGROUND_ENABLED";

    /**
     * Passes the flag through the arguments Bundle rather than a field, so onCreateView can read
     * it from getArguments when the view is built.
     */
    public static ProfiloActivity newInstance(boolean bckg) {
        ProfiloActivity pActivity = new ProfiloActivity();

        Bundle args = new Bundle();
        args.putBoolean(ProfiloActivity.BACKGROUND_ENABLED, bckg);
        pActivity.setArguments(args);

        return pActivity;
    }
    /**
     * Green bar drawn at the top in place of a real action bar; its height is the shared
     * ALTEZZA_FAKE_ACTION_BAR value.
     */
    public RelativeLayout fakeActionBarProfilo;
    public TextView textViewActionBarTitle;
    /**
     * Root of the inflated layout; every helper below looks its widgets up through it, so it must
     * be set before any of them runs.
     */
    View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container itself.
        view = inflater.inflate(R.layout.activity_profilo, container, false);
        Bundle args = getArguments();
        if(args != null) {
            // Boolean.valueOf returns the shared Boolean.TRUE instance for true, so the identity
            // comparison holds exactly when the flag was stored as true.
            if(Boolean.valueOf(args.getBoolean(ProfiloActivity.BACKGROUND_ENABLED)) == Boolean.TRUE)
                view.setBackgroundResource(Utilities.getSfondoByStagione());
        }

        dMan = new DrawableManager();

        // init sticky
        NotifyingScrollView scrollView = (NotifyingScrollView) view.findViewById(R.id.notifying_scroll_view);
        // The listener shows the sticky tab bar once the scroll offset reaches the fake action bar
        // height and hides it above that.
        scrollView.setOnScrollChangedListener(mOnScrollChangedListener);

        arrowPreferiti = (ImageView) view.findViewById(R.id.arrowLeft);
        LinearLayout.LayoutParams lp_img = (LinearLayout.LayoutParams) arrowPreferiti.getLayoutParams();
        // Left margin of 40% of the screen width, for example 432 px on a 1080 px wide screen;
        // setSelezione later replaces it with 23% or 73% depending on the active tab.
        lp_img.setMargins(OrtoBotanicoApplication.mWidthScreen * 40 / 100, 0, 0, 0);
        arrowPreferiti.setLayoutParams(lp_img);

        ImageView btnCerca = (ImageView) view.findViewById(R.id.actionBarCerca);
        btnCerca.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the shared search UI on the host activity.
                SearchFragment.Companion.show(getActivity());
            }
        });

        ImageView imageView = (ImageView) view.findViewById(R.id.actionBarReturnToMenu);
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The return button behaves differently by host: a MenuActivity is sent back to
                // its first pager page, a DrawerMenuListener host opens its drawer, and any other
                // host ignores the tap.
                FragmentActivity activity = getActivity();
                if(activity instanceof MenuActivity) {
                    MenuActivity mainActivity = (MenuActivity) activity;
                    mainActivity.pager.setCurrentItem(0);
                } else if(activity instanceof DrawerMenuListener) {
                    DrawerMenuListener mainActivity = (DrawerMenuListener) activity;
                    mainActivity.onDrawerIconClicked();
                }
            }
        });

        ImageView btn_modifica = (ImageView) view.findViewById(R.id.actionBarModifica);
        btn_modifica.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enters edit mode: shows the delete bar and rebuilds the rows with checkboxes.
                showStickyElimina();
            }
        });

        setFakeActionBarProfilo();

        ImageView imageViewSfondo = (ImageView) view.findViewById(R.id.imageViewSfondo);

        // Both lists must be loaded before setScrollViewElements, because setSelezione reads their
        // sizes and populateScrollView iterates them; arrowPreferiti must also already be assigned
        // above.
        getPrefAndCron();
        setScrollViewElements();

        // inizializza la cache delle immagini
        OrtoBotanicoApplication.mImageFetcher.addImageCache(getActivity()
                .getSupportFragmentManager(), OrtoBotanicoApplication.cacheParams);


        return view;
    }

    /**
     * Loads favourites and history from preferences, substitutes an empty list when nothing is
     * stored, reverses each in place and resets both selection counters to zero.
     */
    private void getPrefAndCron(){

        // get array preferiti
        PreferitiArray array_pref = OrtoBotanicoApplication.getArrayPreferitiObjFromPrefs(getActivity());
        array_preferiti = new ArrayList<Preferito>();
        // When no PreferitiArray is stored, array_preferiti stays the empty list created above, so
        // later size() calls and loops see zero items.
        if(array_pref!=null)
            array_preferiti = array_pref.array_preferiti;
        // The reversal acts in place on the list held by the loaded PreferitiArray, since the
        // assignment above shares it rather than copying it.
        Collections.reverse(array_preferiti);
        num_pref_selected = 0;

        // get array cronologia
        Cronologia cronologia = OrtoBotanicoApplication.getCronologiaObjFromPrefs(getActivity());
        array_cron_elements = new ArrayList<CronElement>();
        if(cronologia!=null)
            array_cron_elements = cronologia.array_cron_elements;
        num_cron_elem_selected = 0;
        // Reversed after the counter reset; the order of these two lines does not matter, unlike
        // the load before the reverse.
        Collections.reverse(array_cron_elements);

    }

    /**
     * Called on every scroll change, so setSticky runs and rebinds its listeners each time the
     * offset changes.
     */
    private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            // t is the new vertical offset; for example with a bar height of 150 px, an offset of
            // 150 or more shows the sticky copy of the tabs, 149 or less hides it.
            if (t >= OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR) {
                setSticky(true);
            } else {
                setSticky(false);
            }
        }
    };

    /**
     * Styles the sticky copy of the two tabs to match is_preferiti_selected, attaches tab switch
     * listeners and sets the bar's visibility from the sticky argument.
     */
    private void setSticky(boolean sticky) {
        final LinearLayout linLayoutSticky = (LinearLayout) view.findViewById(R.id.sticky_profilo);
        linLayoutSticky.getLayoutParams().height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
        ImageView im_preferiti = (ImageView) view.findViewById(R.id.imageStickyPreferiti);
        ImageView im_cronologia = (ImageView) view.findViewById(R.id.imageStickyCronologia);

        TextView sp_textview = (TextView) view.findViewById(R.id.textStickyPreferiti);
        sp_textview.setText(getResources().getString(R.string.preferiti));
        sp_textview.setTextSize(OrtoBotanicoApplication.mBigTextSize);

        TextView sc_textview = (TextView) view.findViewById(R.id.textStickyCronologia);
        sc_textview.setText(getResources().getString(R.string.cronologia));
        sc_textview.setTextSize(OrtoBotanicoApplication.mBigTextSize);

        // Active tab gets the black icon and text, the other one gray; the two branches are mirror
        // images.
        if (is_preferiti_selected) {
            im_preferiti.setImageResource(R.drawable.sticky_preferiti_black);
            sp_textview.setTextColor(getResources().getColor(R.color.black));
            sc_textview.setTextColor(getResources().getColor(R.color.gray_bordo_basso));
            im_cronologia.setImageResource(R.drawable.sticky_cronologia_gray);

        } else {
            im_preferiti.setImageResource(R.drawable.sticky_preferiti_gray);
            sp_textview.setTextColor(getResources().getColor(R.color.gray_bordo_basso));
            sc_textview.setTextColor(getResources().getColor(R.color.black));
            im_cronologia.setImageResource(R.drawable.sticky_cronologia_black);
        }

        RelativeLayout sticky_preferiti = (RelativeLayout) view.findViewById(R.id.sticky_preferiti);
        RelativeLayout sticky_cronologia = (RelativeLayout) view.findViewById(R.id.sticky_cronologia);

        sticky_preferiti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Switching tabs here calls setSelezione to rebuild the rows and then
                // setSticky(true) so the sticky bar restyles while it stays visible; tapping the
                // tab already active does nothing.
                if(!is_preferiti_selected){
                    is_preferiti_selected = true;
                    setSelezione();
                    setSticky(true);
                }

            }
        });

        sticky_cronologia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only acts when switching away from favourites, mirroring the favourites tab
                // listener.
                if(is_preferiti_selected){
                    is_preferiti_selected = false;
                    setSelezione();
                    setSticky(true);
                }
            }
        });

        if (sticky)
            linLayoutSticky.setVisibility(View.VISIBLE);
        else
            linLayoutSticky.setVisibility(View.GONE);
    }

    /**
     * Sizes the fake action bar to the shared bar height, colours it and centres the white title
     * text inside it.
     */
    private void setFakeActionBarProfilo(){
        fakeActionBarProfilo = (RelativeLayout) view.findViewById(R.id.fakeActionBarProfilo);
        fakeActionBarProfilo.getLayoutParams().height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
        fakeActionBarProfilo.setBackgroundColor(getResources().getColor(R.color.green_giardino_orto));

        textViewActionBarTitle = (TextView) view.findViewById(R.id.textViewActionBarTitle);
        // New WRAP_CONTENT params replace whatever the layout file set, so CENTER_IN_PARENT is the
        // only rule applied to the title.
        RelativeLayout.LayoutParams params_tv = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);

        params_tv.addRule(RelativeLayout.CENTER_IN_PARENT);
        textViewActionBarTitle.setLayoutParams(params_tv);
        textViewActionBarTitle.setTextColor(getResources().getColor(R.color.white));
        textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
        textViewActionBarTitle.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
        textViewActionBarTitle.setText(getResources().getString(R.string.profilo_title));

    }

    /**
     * Enters edit mode: shows the delete bar, hides the return-to-menu icon, shows a "Fatto"
     * button that leaves edit mode, sets the bar buttons' enabled state and rebuilds the rows with
     * checkboxes.
     */
    private void showStickyElimina() {
        final LinearLayout sticky_elimina = (LinearLayout) view.findViewById(R.id.sticky_elimina);
        sticky_elimina.getLayoutParams().height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
        sticky_elimina.setVisibility(View.VISIBLE);

        ((ImageView) view.findViewById(R.id.imageStickyEliminaSelezionati)).setImageResource(R.drawable.sticky_elimina_selezionati);
        ((ImageView) view.findViewById(R.id.imageStickySvuotaTutto)).setImageResource(R.drawable.sticky_svuota_tutto);

        TextView sp_textview = (TextView) view.findViewById(R.id.textStickyEliminaSelezionati);
        sp_textview.setText(getResources().getString(R.string.elimina_selezionati));
        sp_textview.setTextSize(OrtoBotanicoApplication.mBigTextSize);
        sp_textview.setTextColor(getResources().getColor(R.color.white));
        TextView sc_textview = (TextView) view.findViewById(R.id.textStickySvuotaTutto);
        sc_textview.setText(getResources().getString(R.string.svuota_tutto));
        sc_textview.setTextSize(OrtoBotanicoApplication.mBigTextSize);
        sc_textview.setTextColor(getResources().getColor(R.color.white));

        final ImageView actionBarReturnToMenu = (ImageView) view.findViewById(R.id.actionBarReturnToMenu);
        actionBarReturnToMenu.setVisibility(View.GONE);

        final RelativeLayout layoutFatto = (RelativeLayout) view.findViewById(R.id.layoutFatto);
        // The Fatto button is sized from the screen: 20% of the width and 6% of the height, for
        // example 216 by 115 px on a 1080 by 1920 screen.
        layoutFatto.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 20 / 100;
        layoutFatto.getLayoutParams().height = OrtoBotanicoApplication.mHeightScreen * 6 / 100;
        layoutFatto.setVisibility(View.VISIBLE);

        TextView textViewFatto = (TextView) view.findViewById(R.id.textViewFatto);
        textViewFatto.setText(getResources().getString(R.string.fatto));
        textViewFatto.setTextColor(getResources().getColor(R.color.white));
        textViewFatto.setTextSize(OrtoBotanicoApplication.mSmallTextSize);

        layoutFatto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving edit mode restores the return icon, clears sticky_elimina_showed and
                // rebuilds the rows, so the checkboxes disappear; the items' selected flags are
                // not touched here.
                sticky_elimina.setVisibility(View.GONE);
                layoutFatto.setVisibility(View.GONE);
                actionBarReturnToMenu.setVisibility(View.VISIBLE);
                sticky_elimina_showed = false;
                populateScrollView();

            }
        });

        setStickySottolayouts();
        // The flag must be set before populateScrollView, because setImageViewElimina reads it
        // while each row is built; in the other order the rows would come out without checkboxes.
        sticky_elimina_showed = true;
        populateScrollView();
    }

    /**
     * Enables or greys out the two delete bar buttons: "svuota tutto" depends on whether the
     * active list has items, "elimina selezionati" on sticky_elimina_selezionati_on. A disabled
     * button has its click listener removed rather than just being greyed.
     */
    private void setStickySottolayouts() {
        // init sottolayouts
        final ImageView im_elimina_selezionati = (ImageView) view.findViewById(R.id.imageStickyEliminaSelezionati);
        final TextView tx_elimina_selezionati = (TextView) view.findViewById(R.id.textStickyEliminaSelezionati);

        final ImageView im_svuota_tutto = (ImageView) view.findViewById(R.id.imageStickySvuotaTutto);
        final TextView tx_svuota_tutto = (TextView) view.findViewById(R.id.textStickySvuotaTutto);

        final RelativeLayout sticky_elimina_selezionati = (RelativeLayout) view.findViewById(R.id.sticky_elimina_selezionati);
        final RelativeLayout sticky_svuota_tutto = (RelativeLayout) view.findViewById(R.id.sticky_svuota_tutto);

        // se lista da editare vuota...
        int size = is_preferiti_selected?array_preferiti.size():array_cron_elements.size();

        if(size == 0)
        {
            im_svuota_tutto.setImageResource(R.drawable.sticky_svuota_tutto_gray);
            tx_svuota_tutto.setTextColor(getResources().getColor(R.color.grigio_testo_edit_text));
            sticky_svuota_tutto.setOnClickListener(null);
        } else {
            im_svuota_tutto.setImageResource(R.drawable.sticky_svuota_tutto);
            tx_svuota_tutto.setTextColor(getResources().getColor(R.color.white));
            sticky_svuota_tutto.setOnClickListener(svuotaTuttoListener);
        }

        if(sticky_elimina_selezionati_on)
        {
            // set active
            im_elimina_selezionati.setImageResource(R.drawable.sticky_elimina_selezionati);
            tx_elimina_selezionati.setTextColor(getResources().getColor(R.color.white));
            sticky_elimina_selezionati.setOnClickListener(eliminaSelezionatiListener);
        } else {
            // set inactive
            im_elimina_selezionati.setImageResource(R.drawable.sticky_elimina_selezionati_gray);
            tx_elimina_selezionati.setTextColor(getResources().getColor(R.color.grigio_testo_edit_text));
            sticky_elimina_selezionati.setOnClickListener(null);
        }
    }

    /**
     * Replaces the active list with the one held by a newly created container, saves that to
     * preferences, rebuilds the tab area and rows, and turns the delete-selected button off.
     */
    View.OnClickListener svuotaTuttoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (is_preferiti_selected) {
                // salvo PreferitiArray vuota...
                PreferitiArray _array_preferiti = new PreferitiArray();
                OrtoBotanicoApplication.setArrayPreferitiObjToPrefs(v.getContext(), _array_preferiti);
                // The displayed list now points at the same list object that was saved, so later
                // in-memory changes to it are not written back until the next save.
                array_preferiti = _array_preferiti.array_preferiti;
                setScrollViewElements();
                sticky_elimina_selezionati_on = false;
                setStickySottolayouts();
            } else {
                // salvo cronologia vuota
                Cronologia _cronologia = new Cronologia();
                OrtoBotanicoApplication.setCronologiaObjToPrefs(v.getContext(), _cronologia);
                array_cron_elements = _cronologia.array_cron_elements;
                setScrollViewElements();
                sticky_elimina_selezionati_on = false;
                setStickySottolayouts();
            }
        }
    };

    /**
     * Keeps every item whose selected flag is false and saves the result as the new list. The
     * list held here is shown newest first, so it is saved reversed, in stored order.
     */
    View.OnClickListener eliminaSelezionatiListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (is_preferiti_selected) {
                 // Filtering into a new list keeps the unselected items in their displayed order;
                 // a copy of it is then reversed for storage, so the displayed list itself keeps
                 // newest first.
                 ArrayList<Preferito> _array_pref = new ArrayList<Preferito>();
                for (Preferito pref : array_preferiti) {
                    if (!pref.selected)
                        _array_pref.add(pref);
                }

                PreferitiArray _array_preferiti = new PreferitiArray();
                _array_preferiti.array_preferiti = new ArrayList<Preferito>(_array_pref);
                Collections.reverse(_array_preferiti.array_preferiti);
                OrtoBotanicoApplication.setArrayPreferitiObjToPrefs(v.getContext(), _array_preferiti);
                array_preferiti = _array_pref;
                // After deletion no remaining item was selected, so the counter restarts at zero
                // and the delete-selected button is switched off below.
                num_pref_selected = 0;
                setScrollViewElements();
                sticky_elimina_selezionati_on = false;
                setStickySottolayouts();
            } else {
                ArrayList<CronElement> _array_cron = new ArrayList<CronElement>();
                for (CronElement cron_elem : array_cron_elements) {
                    if (!cron_elem.selected)
                        _array_cron.add(cron_elem);
                }

                Cronologia _cronologia = new Cronologia();
                _cronologia.array_cron_elements = new ArrayList<CronElement>(_array_cron);
                Collections.reverse(_cronologia.array_cron_elements);
                OrtoBotanicoApplication.setCronologiaObjToPrefs(v.getContext(), _cronologia);
                array_cron_elements = _array_cron;
                // History counterpart of the reset above; only the counter of the active tab is
                // reset.
                num_cron_elem_selected = 0;
                setScrollViewElements();
                sticky_elimina_selezionati_on = false;
                setStickySottolayouts();
            }
        }
    };


    /**
     * Sizes both tab buttons to 40% of the screen width and 8% of its height, applies their text
     * and font, then delegates highlighting and the row rebuild to setSelezione and attaches tab
     * switch listeners.
     */
    private void setScrollViewElements() {
        RelativeLayout layoutPreferiti = (RelativeLayout) view.findViewById(R.id.layoutPreferiti);
        layoutPreferiti.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 40 / 100;
        layoutPreferiti.getLayoutParams().height = OrtoBotanicoApplication.mHeightScreen * 8 / 100;

        TextView textViewPreferiti = (TextView) view.findViewById(R.id.textViewPreferiti);
        textViewPreferiti.setText(getResources().getString(R.string.preferiti));
        textViewPreferiti.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
        textViewPreferiti.setTypeface(OrtoBotanicoApplication.dinengsc);

        RelativeLayout layoutCronologia = (RelativeLayout) view.findViewById(R.id.layoutCronologia);
        layoutCronologia.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 40 / 100;
        layoutCronologia.getLayoutParams().height = OrtoBotanicoApplication.mHeightScreen * 8 / 100;

        TextView textViewCronologia = (TextView) view.findViewById(R.id.textViewCronologia);
        textViewCronologia.setText(getResources().getString(R.string.cronologia));
        textViewCronologia.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
        textViewCronologia.setTypeface(OrtoBotanicoApplication.dinengsc);

        // Runs before the listeners are attached, so the first rebuild of the rows happens here
        // during onCreateView and again after each delete action.
        setSelezione();

        layoutPreferiti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the sticky copy of the tabs, these listeners only call setSelezione; the
                // sticky bar, if visible, keeps its old styling until the next scroll event.
                if(!is_preferiti_selected){
                    is_preferiti_selected = true;
                    setSelezione();
                }

            }
        });

        layoutCronologia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(is_preferiti_selected) {
                    is_preferiti_selected = false;
                    setSelezione();
                }
            }
        });
    }

    /**
     * Applies the active tab's highlight, moves and shows or hides the arrow, rebuilds the rows
     * and, in edit mode, resets the delete-selected button to off.
     */
    private void setSelezione() {
        RelativeLayout layoutPreferiti = (RelativeLayout) view.findViewById(R.id.layoutPreferiti);
        TextView textViewPreferiti = (TextView) view.findViewById(R.id.textViewPreferiti);
        RelativeLayout layoutCronologia = (RelativeLayout) view.findViewById(R.id.layoutCronologia);
        TextView textViewCronologia = (TextView) view.findViewById(R.id.textViewCronologia);

        if (is_preferiti_selected) {
            layoutPreferiti.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_leggi_info_white));
            textViewPreferiti.setTextColor(getResources().getColor(R.color.black));
            layoutCronologia.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_leggi_info));
            textViewCronologia.setTextColor(getResources().getColor(R.color.white));

            LinearLayout.LayoutParams lp_img = (LinearLayout.LayoutParams) arrowPreferiti.getLayoutParams();
            // Arrow sits at 23% of the width under the favourites tab, for example 248 px on a
            // 1080 px screen (24840 / 100 in integer division).
            lp_img.setMargins(OrtoBotanicoApplication.mWidthScreen * 23 / 100, 0, 0, 0);
            arrowPreferiti.setLayoutParams(lp_img);

            // Arrow is hidden when the favourites list is empty, so an empty tab shows neither
            // arrow nor rows.
            if (array_preferiti.size() > 0) {
                arrowPreferiti.setVisibility(View.VISIBLE);
            } else {
                arrowPreferiti.setVisibility(View.GONE);
            }
        }
        else {
            layoutPreferiti.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_leggi_info));
            textViewPreferiti.setTextColor(getResources().getColor(R.color.white));
            layoutCronologia.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_leggi_info_white));
            textViewCronologia.setTextColor(getResources().getColor(R.color.black));

            LinearLayout.LayoutParams lp_img = (LinearLayout.LayoutParams) arrowPreferiti.getLayoutParams();
            // Under the history tab the arrow moves to 73% of the width, for example 788 px on a
            // 1080 px screen.
            lp_img.setMargins(OrtoBotanicoApplication.mWidthScreen * 73 / 100, 0, 0, 0);
            arrowPreferiti.setLayoutParams(lp_img);

            if (array_cron_elements.size() > 0) {
                arrowPreferiti.setVisibility(View.VISIBLE);
            } else {
                arrowPreferiti.setVisibility(View.GONE);
            }
        }

        // Rows are rebuilt on every call, including when the same tab is restyled after a scroll,
        // because populateScrollView always clears the container first.
        populateScrollView();

        // update only if sticky_elimina is showed
        LinearLayout sticky_elimina = (LinearLayout) view.findViewById(R.id.sticky_elimina);
        // Outside edit mode the delete bar is not refreshed; inside it the delete-selected button
        // is switched off after each tab change.
        if(sticky_elimina.getVisibility() ==   View.VISIBLE){
            sticky_elimina_selezionati_on = false;
            setStickySottolayouts();
        }

    }

    /**
     * Clears the row container and inflates one row per item of the active list: favourites become
     * plant or stop rows by type, history entries always become plant rows. Each row gets its
     * size, colour strip, texts, checkbox state and a click that opens the matching detail screen.
     */
    private void populateScrollView() {
        final LinearLayout layoutElementiScroll = (LinearLayout) view.findViewById(R.id.layoutElementiScroll);
        // Clearing first keeps repeated calls from stacking duplicate rows.
        layoutElementiScroll.removeAllViews();

        final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Rows take 95% of the width with a 5% left margin and 13% of the height; on a 1080 by
        // 1920 screen that is 1026 by 249 px with a 54 px margin.
        int width_form = OrtoBotanicoApplication.mWidthScreen  * 95 / 100;
        int margin_left = OrtoBotanicoApplication.mWidthScreen  * 5 / 100;
        int height_form = OrtoBotanicoApplication.mHeightScreen  * 13 / 100;

        if (is_preferiti_selected) {
            for (int i = 0; i < array_preferiti.size(); i++) {
                Preferito pref = array_preferiti.get(i);

                // Any type string other than "TIPO_PREF_PIANTA" falls to the stop branch below.
                if (pref.tipo_pref.equals("TIPO_PREF_PIANTA")){
                    final View form = inflater.inflate(R.layout.form_pianta, null);
                    layoutElementiScroll.addView(form);

                    final Pianta pianta = OrtoBotanicoApplication.getPiantaById(pref.nid);

                    final RelativeLayout rootForm = (RelativeLayout) form.findViewById(R.id.rootForm);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width_form, height_form);
                    lp.setMargins(margin_left, 0, 0, 0);
                    rootForm.setLayoutParams(lp);

                    FrameLayout layoutLineaSinistra = (FrameLayout) form.findViewById(R.id.layoutLineaSinistra);
                    layoutLineaSinistra.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 1 / 100;

                    try
                    {
                        // The route colour is a hex string without the leading #; if percorso is
                        // null or the string does not parse, the exception is swallowed and the
                        // strip keeps its layout colour.
                        layoutLineaSinistra.setBackgroundColor(Color.parseColor("#"+pref.percorso.colore));
                    }
                    catch(Exception e)
                    {
                    }


                    FrameLayout layoutLineaBassa = (FrameLayout) form.findViewById(R.id.layoutLineaBassa);
                    layoutLineaBassa.setBackgroundColor(getResources().getColor(R.color.gray_bordo_basso));

                    // impostazioni form_pianta
                    ImageView imageViewPianta = (ImageView) form.findViewById(R.id.imageViewPianta);

                    // setto immagine
                    dMan.fetchDrawableOnThreadRounded(getActivity(), pianta.icona, imageViewPianta, OrtoBotanicoApplication.mWidthScreen * 15 / 100);

                    TextView nomePianta = (TextView) form.findViewById(R.id.nome_pianta);
                    nomePianta.setTextSize(OrtoBotanicoApplication.mBigTextSize);
                    nomePianta.setTextColor(getResources().getColor(R.color.black));
                    nomePianta.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                    // Names longer than 60 characters are cut to their first 59 characters plus
                    // "..."; a 75 character name becomes 62 characters, while one of exactly 60 is
                    // shown whole.
                    nomePianta.setText((pianta.nome.length() > 60) ? pianta.nome.substring(0, 59) + "..." : pianta.nome);

                    ImageView imageViewElimina = (ImageView) form.findViewById(R.id.imageViewElimina);
                    // Passing the favourite and a null history entry tells setImageViewElimina
                    // which flag and counter the checkbox drives.
                    setImageViewElimina(imageViewElimina, pref, null);

                    // onClick scheda pianta
                    rootForm.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent mIntent = new Intent(getActivity(), SchedaPiantaActivity.class);
                            // The plant object is passed whole as an intent extra under "PIANTA"
                            // for the detail screen to read.
                            mIntent.putExtra("PIANTA", pianta);
                            startActivity(mIntent);

                        }
                    });
                }
                else{
                    final View form = inflater.inflate(R.layout.form_tappa, null);
                    layoutElementiScroll.addView(form);

                    LinearLayout linDestra = (LinearLayout) form.findViewById(R.id.linDestra);
                    linDestra.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 14 / 100;

                    final Tappa tappa = OrtoBotanicoApplication.getTappaById(pref.nid);
                    // The stop's plant count shown below is the size of this id list from the
                    // local database.
                    ArrayList<Integer> pianteIds = OrtoBotanicoApplication.dbLocaleManager.getPianteIdsByTappa(Integer.valueOf(tappa.nid));

                    final RelativeLayout rootForm = (RelativeLayout) form.findViewById(R.id.rootForm);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width_form, height_form);
                    lp.setMargins(margin_left, 0, 0, 0);
                    rootForm.setLayoutParams(lp);

                    FrameLayout layoutLineaSinistra = (FrameLayout) form.findViewById(R.id.layoutLineaSinistra);
                    layoutLineaSinistra.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 1 / 100;

                    try
                    {
                        layoutLineaSinistra.setBackgroundColor(Color.parseColor("#"+pref.percorso.colore));
                    }
                    catch(Exception e)
                    {
                    }


                    FrameLayout layoutLineaBassa = (FrameLayout) form.findViewById(R.id.layoutLineaBassa);
                    layoutLineaBassa.setBackgroundColor(getResources().getColor(R.color.gray_bordo_basso));

                    TextView textViewLettera = (TextView) form.findViewById(R.id.textViewLettera);
                    textViewLettera.setTextSize(OrtoBotanicoApplication.mBigTextSize);
                    textViewLettera.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 10 / 100;

                    try
                    {
                        // Same colour parse as the strip; on failure the letter keeps its default
                        // text colour.
                        textViewLettera.setTextColor(Color.parseColor("#"+pref.percorso.colore));
                    }
                    catch(Exception e)
                    {
                    }

                    textViewLettera.setTypeface(OrtoBotanicoApplication.dinengsc); //dineng
                    textViewLettera.setText(tappa.codice);

                    TextView nomeTappa = (TextView) form.findViewById(R.id.nome_tappa);
                    nomeTappa.setTextSize(OrtoBotanicoApplication.mBigTextSize);
                    nomeTappa.setTextColor(getResources().getColor(R.color.black));
                    nomeTappa.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                    nomeTappa.setText((tappa.nome.length() > 60) ? tappa.nome.substring(0, 59) + "..." : tappa.nome);

                    final ImageView imageViewPiante = (ImageView) form.findViewById(R.id.imageViewPiante);

                    if(getActivity() != null)
                    {
                        // The fetch is posted to the UI thread via the activity; the null check
                        // skips the plant icon for favourites without a route.
                        getActivity().runOnUiThread(new Thread(new Runnable() {
                            public void run() {
                                if(pref.percorso != null)
                                    dMan.fetchDrawableOnThread(OrtoBotanicoApplication.mWidthScreen * 6 / 100, pref.percorso.icona_pianta, imageViewPiante);
                            }
                        }
                        ));
                    }

                    TextView textViewNumeroPiante = (TextView) form.findViewById(R.id.textViewNumeroPiante);
                    textViewNumeroPiante.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
                    textViewNumeroPiante.setTextColor(getResources().getColor(R.color.black));
                    textViewNumeroPiante.setTypeface(OrtoBotanicoApplication.dinengsc); //dineng
                    // Shows only the count of plant ids, not the plants themselves.
                    textViewNumeroPiante.setText(String.valueOf(pianteIds.size()));

                    TextView textViewPiante = (TextView) form.findViewById(R.id.textViewPiante);
                    textViewPiante.setTextSize(OrtoBotanicoApplication.mVerySmallTextSize);
                    textViewPiante.setTextColor(getResources().getColor(R.color.black));
                    textViewPiante.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                    textViewPiante.setText(getResources().getString(R.string.textViewPiante));

                    ImageView imageViewElimina = (ImageView) form.findViewById(R.id.imageViewElimina);
                    setImageViewElimina(imageViewElimina, pref, null);

                    rootForm.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            Intent mIntent = new Intent(getActivity(), TappaSingolaActivity.class);
                            mIntent.putExtra("TAPPA", tappa);
                            // The route colour is passed when a route exists and null otherwise,
                            // so the stop screen receives the extra in both cases.
                            mIntent.putExtra("COLORE_PERCORSO", pref.percorso != null ? pref.percorso.colore : null);
                            startActivity(mIntent);

                        }
                    });


                }
            }
        } else {
            for (int i = 0; i < array_cron_elements.size(); i++) {
                final CronElement cron_element = array_cron_elements.get(i);

                // History entries are always plants, so they reuse the plant row layout.
                final View form = inflater.inflate(R.layout.form_pianta, null);
                layoutElementiScroll.addView(form);

                final Pianta pianta = OrtoBotanicoApplication.getPiantaById(cron_element.nid);

                final RelativeLayout rootForm = (RelativeLayout) form.findViewById(R.id.rootForm);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width_form, height_form);
                lp.setMargins(margin_left, 0, 0, 0);
                rootForm.setLayoutParams(lp);

                FrameLayout layoutLineaSinistra = (FrameLayout) form.findViewById(R.id.layoutLineaSinistra);
                layoutLineaSinistra.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 1 / 100;

                try
                {
                    // Same swallowed parse as for favourites; a history entry with no route keeps
                    // the layout's strip colour.
                    layoutLineaSinistra.setBackgroundColor(Color.parseColor("#"+cron_element.percorso.colore));
                }
                catch(Exception e)
                {
                }

                FrameLayout layoutLineaBassa = (FrameLayout) form.findViewById(R.id.layoutLineaBassa);
                layoutLineaBassa.setBackgroundColor(getResources().getColor(R.color.gray_bordo_basso));

                // impostazioni form_pianta
                ImageView imageViewPianta = (ImageView) form.findViewById(R.id.imageViewPianta);

                // setto immagine
                dMan.fetchDrawableOnThreadRounded(getActivity(), pianta.icona, imageViewPianta, OrtoBotanicoApplication.mWidthScreen * 15 / 100);

                TextView nomePianta = (TextView) form.findViewById(R.id.nome_pianta);
                nomePianta.setTextSize(OrtoBotanicoApplication.mBigTextSize);
                nomePianta.setTextColor(getResources().getColor(R.color.black));
                nomePianta.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                // Unlike favourite rows, history names are not truncated.
                nomePianta.setText(pianta.nome);

                ImageView imageViewElimina = (ImageView) form.findViewById(R.id.imageViewElimina);
                // A null favourite marks the row as a history entry for setImageViewElimina.
                setImageViewElimina(imageViewElimina, null, cron_element);

                // onClick scheda pianta
                rootForm.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent mIntent = new Intent(getActivity(), SchedaPiantaActivity.class);
                        mIntent.putExtra("PIANTA", pianta);
                        startActivity(mIntent);

                    }
                });
            }
        }
    }

    /**
     * Exactly one of pref and cron_element is expected to be non-null; a null pref makes the code
     * use cron_element. In edit mode it shows a square checkbox (15% of the width per side) that
     * toggles the item's selected flag and the matching counter.
     */
    private void setImageViewElimina(final ImageView imageViewElimina, final Preferito pref, final CronElement cron_element) {
        if (sticky_elimina_showed) {
            imageViewElimina.setVisibility(View.VISIBLE);
            // The box shows the item's selected flag, which stays set until the item is deleted.
            imageViewElimina.setImageResource((pref != null ? pref.selected : cron_element.selected) ? R.drawable.cella_selez : R.drawable.cella_non_selez);
            // Width and height both use the screen width so the checkbox stays square, for example
            // 162 by 162 px on a 1080 px screen.
            imageViewElimina.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 15 / 100;
            imageViewElimina.getLayoutParams().height = OrtoBotanicoApplication.mWidthScreen * 15 / 100;

            imageViewElimina.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (pref != null) {
                        if (pref.selected) {
                            pref.selected = false;
                            // The counter tracks ticks made since the last reset; for example
                            // ticking two favourites raises it to 2, unticking one leaves 1 with
                            // the button still on, unticking the other reaches 0 and greys the
                            // button.
                            num_pref_selected--;

                            imageViewElimina.setImageResource(R.drawable.cella_non_selez);
                            if (num_pref_selected == 0) {
                                sticky_elimina_selezionati_on = false;
                                setStickySottolayouts();
                            }
                        } else {
                            pref.selected = true;
                            num_pref_selected++;
                            imageViewElimina.setImageResource(R.drawable.cella_selez);
                            // Any new tick enables delete-selected, even if it was already on;
                            // setStickySottolayouts then re-attaches its listener.
                            sticky_elimina_selezionati_on = true;
                            setStickySottolayouts();
                        }
                    } else {
                        if (cron_element.selected) {
                            cron_element.selected = false;
                            // Same counting as for favourites, but on the history counter, which
                            // is kept separately.
                            num_cron_elem_selected--;
                            imageViewElimina.setImageResource(R.drawable.cella_non_selez);
                            if (num_cron_elem_selected == 0) {
                                sticky_elimina_selezionati_on = false;
                                setStickySottolayouts();
                            }
                        } else {
                            cron_element.selected = true;
                            num_cron_elem_selected++;
                            imageViewElimina.setImageResource(R.drawable.cella_selez);
                            sticky_elimina_selezionati_on = true;
                            setStickySottolayouts();
                        }
                    }
                }
            });
        } else {
            // Outside edit mode the checkbox is hidden and its listener removed so a tap on its
            // area cannot change selection.
            imageViewElimina.setVisibility(View.GONE);
            imageViewElimina.setOnClickListener(null);
        }
    }
}
