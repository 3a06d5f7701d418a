/*
 * Builds one page of a category pager hosted by PercorsiActivity: a header with the category name,
 * an HTML description, a "read info" button, a row of page-indicator dots and a vertical list of
 * the category's stops. onAttach stores the activity, then onCreateView reads the fragment
 * arguments, fills the static parts and starts addCategorie, whose background thread loads the
 * stops and posts each inflated row to the UI thread. A scroll listener shows a fake action bar,
 * with arrows that move the pager, once the scroll offset reaches ALTEZZA_FAKE_ACTION_BAR. When
 * returnSize is called with a map image width, setMappa places one pin per stop; tapping a pin
 * opens a popup form that links back into PercorsiActivity.
 */
package com.minotec.ortobotanicopd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.minotec.ortobotanicopd.LeggiInfoActivity;
import com.minotec.ortobotanicopd.PercorsiActivity;
import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.interfaces.ReturnSizeImageInterface;
import com.minotec.ortobotanicopd.scrollview.NotifyingScrollView;
import com.minotec.ortobotanicopd.utilities.Categoria;
import com.minotec.ortobotanicopd.utilities.CategoriaTappa;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.MareAtLog;
import com.minotec.ortobotanicopd.utilities.Tappa;

import java.util.ArrayList;

import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.LARGHEZZA_MAX_NOME_PERCORSO;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.getTappeByCategoria;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mBigTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mHeightScreen;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mLittleSmallTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mNormalTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mUltraBigTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mVeryBigTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mVerySmallTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mVeryUltraBigTextSize;
import static com.minotec.ortobotanicopd.application.OrtoBotanicoApplication.mWidthScreen;

/**
 * Implementing ReturnSizeImageInterface lets the code that measures the map image pass its width
 * back through returnSize, which is what triggers pin placement in setMappa.
 */
public class CategoriaFragment extends Fragment 
        implements ReturnSizeImageInterface {

    /**
     * Root of the inflated layout; every findViewById in this class goes through it, including
     * those run later from click listeners.
     */
    View view;
    /**
     * Stored in onAttach and cast to PercorsiActivity for the action bar title and the pager, so
     * this fragment only works inside that activity.
     */
    private Activity mActivity;
    private Categoria categoria;
    /**
     * Filled by the background thread in addCategorie; setMappa reads it when skipped is true, so
     * those pins depend on that thread having already assigned it.
     */
    private ArrayList<Tappa> tappe_by_categoria;
    /**
     * Icon URL shared by every list row, which loads it through Picasso, and by every pin popup,
     * which loads it through DrawableManager.
     */
    private String url_icona_pianta;
    /**
     * Created inside the addCategorie thread and used later by pin clicks in setMappa to fetch the
     * popup icon.
     */
    private DrawableManager dMan;

    public static final String CATEGORIA = "CATEGORIA";
    public static final String URL_ICONA_PIANTA = "URL_ICONA_PIANTA";

    private int currentPosition;

    /**
     * Read from the "SKIPPED" argument with a default of true; in setMappa it chooses both the set
     * of stops drawn as pins and the label shown on each pin.
     */
    private boolean skipped = false;
    private boolean showmap = false;
    /**
     * Reset for every stop row in addCategorie and read later in the same iteration to decide
     * whether the plant count, icon and label are hidden.
     */
    private boolean shouldBeHidden = false;

    public static final String NUM_ELEMENTS = "NUM_ELEMENTS";
    public static final String POSITION = "POSITION";

    /**
     * Index of this page in the pager, read from the POSITION argument; it drives the highlighted
     * dot and the arrow targets.
     */
    private int position = -1;
    private int num_elements = 0;

    private NotifyingScrollView notifying_scroll_view;
    /**
     * Runs on every scroll change, so the bar state, title and arrow listeners are set again each
     * time; t is the vertical offset in pixels.
     */
    private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
            int scrollY = t;
            if(scrollY >= ALTEZZA_FAKE_ACTION_BAR) {
                setFakeActionBarPercorsi(true);
            } else {
                setFakeActionBarPercorsi(false);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager, not this method, adds the returned view to its
        // container.
        view = inflater.inflate(R.layout.categoria_fragment, container, false);

        // The category must have been put into the arguments as a Serializable under CATEGORIA;
        // the methods below dereference it without a null check.
        categoria = (Categoria) getArguments().getSerializable(CATEGORIA);
        url_icona_pianta = getArguments().getString(URL_ICONA_PIANTA);
        skipped = getArguments().getBoolean("SKIPPED", true);
        showmap = getArguments().getBoolean("SHOW_MAP",false);
        currentPosition = getArguments().getInt("POSIZIONE_PAGER", 0);

        notifying_scroll_view = (NotifyingScrollView) view.findViewById(R.id.notifying_scroll_view);
        notifying_scroll_view.setOnScrollChangedListener(mOnScrollChangedListener);

        // Starts with the fake bar hidden and the activity title set to the list string; this
        // branch does not read position, which is still -1 at this point.
        setFakeActionBarPercorsi(false);
        setNomePercorso();
        setAbstract();
        setLayoutLeggiInfo();

        // Both values must be read before setPageIndicator, which loops num_elements times and
        // highlights the dot at position.
        position = getArguments().getInt(CategoriaFragment.POSITION);
        num_elements = getArguments().getInt(CategoriaFragment.NUM_ELEMENTS);

        setPageIndicator();
        // Returns immediately after starting a thread, so the stop rows appear after the view has
        // already been returned.
        addCategorie();

        return view;
    }

    /**
     * Draws one dot per page, using a white drawable for this page and black ones for the others,
     * and shows only as many dots as fit across the screen.
     */
    private void setPageIndicator() {
        Resources r = getResources();

        // Get width of one pallino
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decoding bounds only fills options.outWidth without allocating the bitmap, which is all
        // that is needed to size the dots.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(r, R.drawable.pallino_bianco, options);
        int width = options.outWidth;

        // Number of pallini that fit in the screen width
        int px_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());
        // Each dot takes its own width plus a margin on both sides, and four margins are kept free
        // overall; e.g. screen 1080, margin 4, dot 30 gives (1080-16)/38 = 28 visible dots.
        int visible = (mWidthScreen-4 * px_margin) / (width + px_margin + px_margin);

        LinearLayout layoutIndicatorePagina = (LinearLayout) view.findViewById(R.id.layoutIndicatorePagina);

        for (int i=0; i<num_elements; i++) {
            ImageView pallino = new ImageView(mActivity);

            if (i==position)
                pallino.setImageResource(R.drawable.pallino_bianco);
            else
                pallino.setImageResource(R.drawable.pallino_nero);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(px_margin, 0, px_margin, 0);
            pallino.setLayoutParams(lp);

            // With more pages than fit, only a window of dots is shown. If position is in the
            // first half, dots 0..visible-1 are shown. Otherwise the last visible dots are shown.
            // Example: 30 pages and 25 visible gives indices 5..29.
            if (num_elements>visible) {
                // Integer division decides the window: with 30 pages, position 15 still gets the
                // first window while position 16 gets the last one.
                if (position<=num_elements/2) {
                    if (i<visible)
                        layoutIndicatorePagina.addView(pallino);
                } else {
                    if (i>=num_elements-visible)
                        layoutIndicatorePagina.addView(pallino);
                }
            } else
                layoutIndicatorePagina.addView(pallino);
        }
    }

    /**
     * Shows or hides the fake action bar below the real one and switches the activity title
     * between the category name and the list label.
     */
    private void setFakeActionBarPercorsi(boolean visible) {
        RelativeLayout layoutLeggiInformazioni = (RelativeLayout) view.findViewById(R.id.layoutLeggiInformazioni);

        // Names longer than 20 characters are cut to their first 19 and followed by "..."; e.g. a
        // 25-character name becomes 19 characters plus the dots, all upper case.
        if(visible) {
            ((PercorsiActivity) mActivity).textViewActionBarTitle.setText((categoria.nome.length() > 20 ? categoria.nome.substring(0, 19).toUpperCase() + "..." : categoria.nome.toUpperCase()));
            layoutLeggiInformazioni.setVisibility(View.VISIBLE);
            // The bar height is forced to the same constant the scroll listener compares against,
            // so it appears at full height exactly when the threshold is crossed.
            layoutLeggiInformazioni.getLayoutParams().height = ALTEZZA_FAKE_ACTION_BAR;

            TextView textViewLeggiInformazioni = (TextView) view.findViewById(R.id.textViewLeggiInformazioni);
            textViewLeggiInformazioni.setTextSize(mBigTextSize);
            textViewLeggiInformazioni.setTextColor(getResources().getColor(R.color.black));
            textViewLeggiInformazioni.setText(getResources().getString(R.string.leggi_informazioni));

            // Arrows and their listeners are rebuilt every time the bar is shown, since this
            // method runs from each qualifying scroll event.
            setFrecceAndListeners();
        } else {
            ((PercorsiActivity) mActivity).textViewActionBarTitle.setText(getResources().getString(R.string.tappa_elenco));
            layoutLeggiInformazioni.setVisibility(View.GONE);
        }
    }

    /**
     * Sizes the two arrow areas, chooses their black or grey images by page and wires them to move
     * the pager one page, and makes the info area open LeggiInfoActivity.
     */
    private void setFrecceAndListeners() {
        ImageView frecciaDestra    = (ImageView) view.findViewById(R.id.frecciaDestra);
        ImageView frecciaSinistra  = (ImageView) view.findViewById(R.id.frecciaSinistra);
        RelativeLayout layoutFrecciaDestra   = (RelativeLayout) view.findViewById(R.id.LayoutfrecciaDestra);
        RelativeLayout layoutFrecciaSinistra = (RelativeLayout) view.findViewById(R.id.LayoutfrecciaSinistra);
        // Each arrow area is 15% of the screen width; e.g. 1080 px gives 162 px.
        int larghezza_frecce = 15 * mWidthScreen / 100;

        layoutFrecciaDestra.getLayoutParams().width = larghezza_frecce;
        layoutFrecciaSinistra.getLayoutParams().width = larghezza_frecce;

        // The arrow listeners move one page relative to this fragment's own page, read in
        // onCreateView; the pager may build the fragment before it becomes the current one.
        int current_page = position;
        // The page count comes from the pager's adapter, so the adapter must already be set when
        // the bar is first shown.
        int size_pages = ((PercorsiActivity) mActivity).pagerPercorsi.getAdapter().getCount();

        // After moving the pager the fake bar is hidden; a later scroll past the threshold shows
        // it again.
        final View.OnClickListener listener_right = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PercorsiActivity) mActivity).pagerPercorsi.setCurrentItem((current_page+1));
                RelativeLayout layoutLeggiInformazioni = (RelativeLayout) CategoriaFragment.this.view.findViewById(R.id.layoutLeggiInformazioni);
                layoutLeggiInformazioni.setVisibility(View.GONE);
            }
        };

        final View.OnClickListener listener_left = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PercorsiActivity) mActivity).pagerPercorsi.setCurrentItem((current_page-1));
                RelativeLayout layoutLeggiInformazioni = (RelativeLayout) CategoriaFragment.this.view.findViewById(R.id.layoutLeggiInformazioni);
                layoutLeggiInformazioni.setVisibility(View.GONE);
            }
        };

        // The first page greys the left arrow and removes its listener, the last page does the
        // same to the right arrow, and pages in between get both.
        if(current_page == 0 ) {
            frecciaDestra.setImageResource(R.drawable.freccia_destra_nera);
            frecciaSinistra.setImageResource(R.drawable.freccia_sinistra_grigia);
            layoutFrecciaDestra.setOnClickListener(listener_right);
            layoutFrecciaSinistra.setOnClickListener(null);
        }
        else if(current_page == (size_pages -1)) {
            frecciaDestra.setImageResource(R.drawable.freccia_destra_grigia);
            frecciaSinistra.setImageResource(R.drawable.freccia_sinistra_nera);
            layoutFrecciaDestra.setOnClickListener(null);
            layoutFrecciaSinistra.setOnClickListener(listener_left);
        } else {
            frecciaDestra.setImageResource(R.drawable.freccia_destra_nera);
            frecciaSinistra.setImageResource(R.drawable.freccia_sinistra_nera);
            layoutFrecciaDestra.setOnClickListener(listener_right);
            layoutFrecciaSinistra.setOnClickListener(listener_left);
        }

        // Tapping the image and text area opens the same LeggiInfoActivity screen as the button
        // built in setLayoutLeggiInfo, with view index 2 and this category's nid.
        RelativeLayout layoutImageText = (RelativeLayout) view.findViewById(R.id.layoutImageTextInfo);
        layoutImageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity,LeggiInfoActivity.class);
                intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER",2);
                intent.putExtra("NID",categoria.nid);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Unlike the fake bar title, the header shows the full category name without truncation or
     * upper-casing.
     */
    private void setNomePercorso() {
        TextView textViewNomePercorsoCollapse = (TextView) view.findViewById(R.id.textViewNomePercorso);

        textViewNomePercorsoCollapse.setTextColor(getResources().getColor(R.color.white));
        textViewNomePercorsoCollapse.setTypeface(OrtoBotanicoApplication.cuprum_regular);
        textViewNomePercorsoCollapse.setTextSize(OrtoBotanicoApplication.mTestoNomePercorso);
        textViewNomePercorsoCollapse.setText(categoria.nome);
    }

    /**
     * Sizes the read-info button relative to the screen; multiplication runs before division in
     * int arithmetic, e.g. 1080x1920 gives 432 by 153 px (8*1920/100 = 153.6 truncated).
     */
    private void setLayoutLeggiInfo(){
        RelativeLayout layoutLeggiInfo = (RelativeLayout)view.findViewById(R.id.layoutLeggiInfo);
        layoutLeggiInfo.getLayoutParams().width = 40 * mWidthScreen / 100;
        layoutLeggiInfo.getLayoutParams().height = 8 * mHeightScreen / 100;

        TextView textViewLeggiInfo = (TextView)view.findViewById(R.id.textViewLeggiInfo);
        textViewLeggiInfo.setText(getResources().getString(R.string.leggi_info));
        textViewLeggiInfo.setTextColor(getResources().getColor(R.color.white));
        textViewLeggiInfo.setTextSize(mUltraBigTextSize);
        textViewLeggiInfo.setTypeface(OrtoBotanicoApplication.dinengsc);

        layoutLeggiInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity,LeggiInfoActivity.class);
                intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER",2);
                intent.putExtra("NID", categoria.nid);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Shows the description block only when the category has one; TextUtils.isEmpty treats both
     * null and "" as empty, and both hide the block.
     */
    private void setAbstract(){
        RelativeLayout layoutTextViewAbstract = (RelativeLayout) view.findViewById(R.id.layoutAbstract);
        TextView textViewlayoutAbstract = (TextView) view.findViewById(R.id.textViewlayoutAbstract);
        textViewlayoutAbstract.setTextColor(getResources().getColor(R.color.white));
        textViewlayoutAbstract.setTextSize(mNormalTextSize);
        textViewlayoutAbstract.setTypeface(OrtoBotanicoApplication.cuprum_regular);

        if(!TextUtils.isEmpty(categoria.descrizione)) {
            layoutTextViewAbstract.setVisibility(View.VISIBLE);
            // The description is parsed as HTML, so tags in it become formatting rather than
            // literal text.
            textViewlayoutAbstract.setText(Html.fromHtml(categoria.descrizione));
        }
        else {
            layoutTextViewAbstract.setVisibility(View.GONE);
        }
    }

    /**
     * Builds one row per stop of this category inside the scroll view, measuring sizes on the
     * calling thread and doing the loading and inflating on a new thread.
     */
    private void addCategorie() {
        try {
            final LinearLayout layoutIntoNotifyScrollView = (LinearLayout) view.findViewById(R.id.layoutIntoNotifyScrollView);
            // definisco il LayoutInflater sul core di android;
            final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Row measurements are fractions of the screen, e.g. on 1920 px height a row is 13% =
            // 249 px tall with a 1% = 19 px top gap.
            final int altezza_spazio_sopra = 1 * mHeightScreen / 100;
            // larghezza e altezza di ciascun form;
            final int width_form = 95 * mWidthScreen / 100;
            final int altezzza_spazio_sinistra =  5 * mWidthScreen /100;
            final int heigth_form = 13 * mHeightScreen / 100;

            // Each finished row is handed to runOnUiThread; passing a Thread object there only
            // runs its run method on the main thread, it does not start a new thread.
            new Thread(new Runnable() {
                @SuppressLint("SetTextI18n")
                @Override
                public void run() {
                    try {
                        // The list is kept in a field so setMappa can later place pins for the
                        // same stops.
                        tappe_by_categoria = getTappeByCategoria(categoria);
                        dMan = new DrawableManager();

                        for (int index = 0; index < tappe_by_categoria.size(); index++) {
                            final Tappa tappa = tappe_by_categoria.get(index);
                            // creo la variabile associata al Layout Form;
                            final View itemview = inflater.inflate(R.layout.form_tappa, null);
                            RelativeLayout rootForm = (RelativeLayout) itemview.findViewById(R.id.rootForm);

                            LinearLayout.LayoutParams form_params_tappa = new LinearLayout.LayoutParams (
                                    width_form,
                                    heigth_form);

                            if(index != 0)
                                form_params_tappa.setMargins(altezzza_spazio_sinistra, 0, 0, 0);
                            else
                                form_params_tappa.setMargins(15, 15, 0, 15);

                            form_params_tappa.setMargins(altezzza_spazio_sinistra, altezza_spazio_sopra, 0, 0);
                            rootForm.setLayoutParams(form_params_tappa);

                            LinearLayout linDestra = (LinearLayout) itemview.findViewById(R.id.linDestra);
                            linDestra.getLayoutParams().width = 14 * mWidthScreen / 100;

                            FrameLayout layoutLineaSinistra = (FrameLayout) itemview.findViewById(R.id.layoutLineaSinistra);
                            layoutLineaSinistra.getLayoutParams().width = 2 * mWidthScreen / 100;
                            // The route colour is hex text prefixed with "#"; a value parseColor
                            // rejects throws, and the catch at the end of run then stops the loop,
                            // so later rows are not added.
                            layoutLineaSinistra.setBackgroundColor(Color.parseColor("#"+OrtoBotanicoApplication.percorso_selected.colore));

                            FrameLayout layoutLineaBassa    = (FrameLayout) itemview.findViewById(R.id.layoutLineaBassa);
                            layoutLineaBassa.setBackgroundColor(Color.parseColor("#d2d2d2"));

                            //1) PRIMO TEXTVIEW;
                            TextView textViewLettera = (TextView) itemview.findViewById(R.id.textViewLettera);
                            textViewLettera.setTextSize(mBigTextSize);
                            textViewLettera.setTextColor(Color.parseColor("#" + OrtoBotanicoApplication.percorso_selected.colore));
                            textViewLettera.setTypeface(OrtoBotanicoApplication.dinengsc);
                            textViewLettera.getLayoutParams().width = 10 * mWidthScreen / 100;
                            // Codes are left-padded with spaces to three characters so letters
                            // line up: "" becomes three spaces, "A" becomes "  A", "AB" becomes "
                            // AB"; longer codes and null pass through unchanged.
                            String lettera_da_mettere = tappa.codice;
                            if (lettera_da_mettere != null) {
                                if (lettera_da_mettere.length() == 0) {
                                    lettera_da_mettere = "   ";
                                } else if (lettera_da_mettere.length() == 1) {
                                    lettera_da_mettere = "  " + tappa.codice;
                                } else if (lettera_da_mettere.length() == 2) {
                                    lettera_da_mettere = " " + tappa.codice;
                                }
                            }
                            textViewLettera.setText(lettera_da_mettere);

                            //2) SECONDO TEXTVIEW;
                            TextView nomeTappa = (TextView) itemview.findViewById(R.id.nome_tappa);
                            nomeTappa.setTextSize(mBigTextSize);
                            nomeTappa.setTextColor(Color.parseColor("#000000"));
                            nomeTappa.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                            // Names over 60 characters are cut to their first 59 followed by
                            // "...".
                            nomeTappa.setText(tappa.nome.length() > 60 ? tappa.nome.substring(0, 59) + "..." : tappa.nome);
                            nomeTappa.getLayoutParams().width = LARGHEZZA_MAX_NOME_PERCORSO;

                            //3) IMMAGINE PIANTE;
                            final ImageView imageViewPiante = (ImageView) itemview.findViewById(R.id.imageViewPiante);
                            // The icon is a square 6% of the screen width, e.g. 64 px on 1080, and
                            // Picasso resizes to the same size with centerInside so the aspect
                            // ratio is kept.
                            imageViewPiante.getLayoutParams().height = 6 * mWidthScreen / 100;

                            // The Picasso load is posted to the main thread because Picasso
                            // requires into() to be called there.
                            if(mActivity != null) {
                                mActivity.runOnUiThread(new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Picasso.get().load(url_icona_pianta)
                                                .resize(6 * mWidthScreen / 100, 6 * mWidthScreen / 100)
                                                .centerInside()
                                                .into(imageViewPiante);
                                    }
                                }));
                            }

                            //4) TERZO TEXTVIEW;
                            TextView textViewNumeroPiante = (TextView) itemview.findViewById(R.id.textViewNumeroPiante);
                            textViewNumeroPiante.setTextSize(mVeryUltraBigTextSize);
                            textViewNumeroPiante.setTextColor(Color.parseColor("#000000"));
                            textViewNumeroPiante.setTypeface(OrtoBotanicoApplication.dinengsc);

                            //5) QUARTO TEXTVIEW;
                            TextView textViewPiante = (TextView) itemview.findViewById(R.id.textViewPiante);

                            try {
                                // The plant count is the number of comma-separated parts: "a,b,c"
                                // shows " 3" and twelve parts show "12", the leading space keeping
                                // one-digit counts aligned; an empty string would still split into
                                // one part, which is why "" is tested separately.
                                String[] piante_divise = tappa.pianteString.split(",");
                                int numero_piante = piante_divise.length;
                                if (!tappa.pianteString.equals("")) {
                                    shouldBeHidden = false;
                                    if (numero_piante < 10) {
                                        textViewNumeroPiante.setText(" " + String.valueOf(piante_divise.length));
                                    } else {
                                        textViewNumeroPiante.setText(String.valueOf(piante_divise.length));
                                    }
                                } else {
                                    shouldBeHidden = true;
                                }
                            } catch (Exception e) {
                                textViewNumeroPiante.setText("0");
                            }

                            textViewPiante.setTextSize(mVerySmallTextSize);
                            textViewPiante.setTextColor(Color.parseColor("#000000"));
                            textViewPiante.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                            // getResources needs the fragment to be attached, which the mActivity
                            // check stands in for.
                            if(mActivity != null)
                                textViewPiante.setText(getResources().getString(R.string.textViewPiante));

                            // A per-iteration copy of the index lets the click open
                            // PercorsiActivity's stop pager at this row's position, after setting
                            // the static selected category it is opened with.
                            final int tappaIndex = index;
                            itemview.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(mActivity, PercorsiActivity.class);
                                    intent.putExtra("POSIZIONE_PAGER", tappaIndex);
                                    intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER", PercorsiActivity.VISUALIZZA_PAGER_TAPPE);
                                    intent.putExtra("NID_SELEZIONE", categoria.nid);
                                    OrtoBotanicoApplication.categoria_selected = categoria;
                                    startActivity(intent);
                                }
                            });

                            // Rows with no plants keep their space but hide the count, icon and
                            // label, using INVISIBLE rather than GONE so the row layout does not
                            // shift.
                            if (shouldBeHidden) {
                                textViewNumeroPiante.setVisibility(View.INVISIBLE);
                                imageViewPiante.setVisibility(View.INVISIBLE);
                                textViewPiante.setVisibility(View.INVISIBLE);
                            }

                            // Rows are posted in list order and the main thread runs posted work
                            // in order, so they appear in the same order as the stops.
                            mActivity.runOnUiThread(new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    layoutIntoNotifyScrollView.addView(itemview);
                                }
                            }));
                        }
                    } catch(Exception ex) {}
                }
            }).start();
        } catch(Exception e) {
            // Only catches failures on the calling thread, such as the view lookups above; errors
            // inside the started thread never reach this handler.
            e.printStackTrace();
        }
    }

    /**
     * The popup form currently open on the map, so that opening a new one first removes the old
     * one and at most one is shown.
     */
    private View oldOpenedView;
    /**
     * Map dimensions set by returnSize; pin coordinates are fractions multiplied by these values.
     */
    private int imageHeight;
    private int imageWidth;

    /**
     * When skipped, draws this category's stops labelled with their order number in black;
     * otherwise draws listTappeMappa labelled with their code in the route colour.
     */
    private void setMappa() {
        int altezza_frames_verdi = mWidthScreen * 2 / 100;
        final ViewGroup layoutPins = (ViewGroup) view.findViewById(R.id.layoutPins);
        final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ArrayList<Tappa> tappe_da_disegnare = new ArrayList<>();

        if(skipped)
            tappe_da_disegnare = tappe_by_categoria;
        else
            tappe_da_disegnare = OrtoBotanicoApplication.listTappeMappa;

        // indice counts every pin attempt, because it is incremented after the try block, so
        // currentIndex matches the stop's index in the list even when an earlier stop failed to
        // parse.
        indice = 0;
        for (final Tappa tappa : tappe_da_disegnare) {

            final Button buttonPinsGiardino = new Button(mActivity);
            buttonPinsGiardino.setBackgroundResource(R.drawable.pin_giardino);
            buttonPinsGiardino.setTypeface(OrtoBotanicoApplication.cuprum_bold);
            buttonPinsGiardino.setTextSize(mNormalTextSize);

            if(skipped) {
                buttonPinsGiardino.setText(String.valueOf(tappa.ordine));
                buttonPinsGiardino.setTextColor(Color.parseColor("#000000"));
            }
            else {
                buttonPinsGiardino.setText(String.valueOf(tappa.codice));
                buttonPinsGiardino.setTextColor(Color.parseColor("#"+ OrtoBotanicoApplication.percorso_selected.colore));
            }

            try {
                // nid and the map coordinates are parsed from text; a value that does not parse
                // throws and the empty catch skips only this pin.
                buttonPinsGiardino.setId(Integer.valueOf(tappa.nid));
                final double posizione_x;
                double mappaX = Double.valueOf(tappa.mappaX);
                double mappaY = Double.valueOf(tappa.mappaY);
                MareAtLog.i("POSIZIONE SU MAPPA",mappaX +" - "+ imageWidth);
                // Coordinates are fractions of the image, e.g. mappaX 0.25 on a 1000 px image
                // gives a 250 px left margin, and mappaY 0.5 on 1728 px (90% of 1920) gives 864
                // px.
                posizione_x = mappaX * imageWidth;

                final double posizione_y;
                posizione_y = mappaY * imageHeight;

                MareAtLog.i("POSIZIONE SU MAPPA",mappaX +" - "+mappaY);

                // Pins are 10% of the screen height tall and 1.25 times that wide, e.g. 192 by 240
                // px on a 1920 px screen.
                final int width_circle = 10 * mHeightScreen /100;
                final int heigth_circle = width_circle;

                RelativeLayout.LayoutParams relativeFormpin = new RelativeLayout.LayoutParams(
                        (int)(width_circle*1.25), heigth_circle);
                relativeFormpin.setMargins((int) posizione_x, (int) posizione_y, 0, 0);
                final int currentIndex = indice;

                buttonPinsGiardino.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the previously opened popup before building the new one.
                        if(oldOpenedView != null) {
                            layoutPins.removeView(oldOpenedView);
                            oldOpenedView = null;
                        }

                        final int altezza_form = 13 * mHeightScreen / 100;

                        View view_pin = inflater.inflate(R.layout.form_tappa, null);
                        FrameLayout layoutLineaSinistra = (FrameLayout) view_pin.findViewById(R.id.layoutLineaSinistra);
                        layoutLineaSinistra.setBackgroundColor(Color.parseColor("#" + OrtoBotanicoApplication.percorso_selected.colore));
                        layoutLineaSinistra.getLayoutParams().width = altezza_frames_verdi;
                        // The popup is the row height plus 3% of the screen height, e.g. 249 + 57
                        // = 306 px on 1920.
                        layoutLineaSinistra.getLayoutParams().height = altezza_form + 3 * mHeightScreen / 100;

                        TextView nome_tappa = (TextView) view_pin.findViewById(R.id.nome_tappa);
                        nome_tappa.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                        nome_tappa.setTextColor(Color.BLACK);
                        nome_tappa.setTextSize(mVeryBigTextSize);
                        nome_tappa.setText(tappa.nome);

                        ImageView imageViewPiante = (ImageView) view_pin.findViewById(R.id.imageViewPiante);
                        dMan.fetchDrawableOnThread(5 * mWidthScreen/100, url_icona_pianta, imageViewPiante);

                        TextView textViewNumeroPiante = (TextView) view_pin.findViewById(R.id.textViewNumeroPiante);
                        textViewNumeroPiante.setTextSize(mVeryUltraBigTextSize);
                        textViewNumeroPiante.setTextColor(getResources().getColor(R.color.black));
                        textViewNumeroPiante.setTypeface(OrtoBotanicoApplication.dinengsc);

                        try {
                            String[] piante_divise = tappa.pianteString.split(",");
                            int numero_piante = piante_divise.length;
                            if (!tappa.pianteString.equals("")) {
                                if (numero_piante < 10) {
                                    textViewNumeroPiante.setText(" " + String.valueOf(piante_divise.length));
                                } else {
                                    textViewNumeroPiante.setText(String.valueOf(piante_divise.length));
                                }
                            } else {
                                textViewNumeroPiante.setText(" 0");
                            }
                        } catch (Exception e) {
                            textViewNumeroPiante.setText("0");
                        }

                        TextView textViewPiante = (TextView) view_pin.findViewById(R.id.textViewPiante);
                        textViewPiante.setTextSize(mLittleSmallTextSize);
                        textViewPiante.setTextColor(getResources().getColor(R.color.black));
                        textViewPiante.setTypeface(OrtoBotanicoApplication.cuprum_regular);
                        textViewPiante.setText(getResources().getString(R.string.textViewPiante));

                        int larghezza_form_pin = 80 * mWidthScreen / 100;

                        RelativeLayout.LayoutParams relativeForm = new RelativeLayout.LayoutParams(
                                larghezza_form_pin,
                                altezza_form + 3 * mHeightScreen / 100);
                        // Centres the popup horizontally on the pin and places it above it; e.g. x
                        // 250, pin 192, popup 864 wide and 249 form high gives a left margin of
                        // 250+96-432 = -86 and a top margin of 864-249-96 = 519.
                        relativeForm.setMargins(
                                (int) (posizione_x + (width_circle / 2) - (larghezza_form_pin / 2)),
                                (int) posizione_y - altezza_form - (width_circle / 2),
                                0,
                                0);

                        view_pin.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(mActivity, PercorsiActivity.class);
                                intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER", PercorsiActivity.VISUALIZZA_PAGER_TAPPE);

                                // For this category's own stops the pager index is the pin's list
                                // index; otherwise the category and order of the stop are looked
                                // up in the local database from its nid.
                                if(skipped) {
                                    intent.putExtra("POSIZIONE_PAGER", currentIndex);
                                    intent.putExtra("NID_SELEZIONE", categoria.nid);
                                    OrtoBotanicoApplication.categoria_selected=categoria;
                                } else {
                                    CategoriaTappa categoriaTappa = OrtoBotanicoApplication.dbLocaleManager.getCategoriaIdByTappaId(Integer.valueOf(tappa.nid));
                                    intent.putExtra("POSIZIONE_PAGER",categoriaTappa.ordine);
                                    MareAtLog.i("CATEGORIA ID SCELTA",categoriaTappa.categoria_id+" ");
                                    intent.putExtra("NID_SELEZIONE", categoriaTappa.categoria_id + "");
                                }

                                startActivity(intent);
                            }
                        });

                        layoutPins.addView(view_pin, relativeForm);
                        oldOpenedView = view_pin;
                    }
                });

                layoutPins.addView(buttonPinsGiardino, relativeFormpin);
            } catch(Exception e) {}

            indice++;
        }
    }

    @Override
    public void returnSize(int width) {
        imageHeight = 90 * mHeightScreen / 100;
        imageWidth = width;
        setMappa();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Pin counter used by setMappa and captured per pin as currentIndex for the pin's click
     * listener.
     */
    int indice = 0;
}
