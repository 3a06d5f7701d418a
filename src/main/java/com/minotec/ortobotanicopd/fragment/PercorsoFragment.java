/*
 * Renders one route page for the pager hosted by PercorsiActivity. onCreateView reads the
 * serialized Percorso, this page's index and the page count from the arguments. It fills the
 * header, abstract and page-indicator dots, then starts a worker thread that loads the route's
 * categories, builds one form per category and attaches them on the UI thread. Scrolling past
 * ALTEZZA_FAKE_ACTION_BAR shows a compact bar with the route title and previous/next arrows that
 * move the activity's pager. When the host reports the map image width through returnSize, pins
 * for the same categories go on the map; this relies on the worker having already set
 * categorie_percorso and dMan.
 */
package com.minotec.ortobotanicopd.fragment;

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
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.MareAtLog;
import com.minotec.ortobotanicopd.utilities.Percorso;

import java.util.ArrayList;

/**
 * The host activity must be a PercorsiActivity, because the title, the arrows and the compact bar
 * cast mActivity to it; returnSize is the ReturnSizeImageInterface callback.
 */
public class PercorsoFragment extends Fragment implements
		ReturnSizeImageInterface {

	/**
	 * Argument keys: PERCORSO holds a Serializable Percorso, POSITION holds this page's pager
	 * index and NUM_ELEMENTS holds the page count, all read in onCreateView.
	 */
	public static final String PERCORSO = "NOME_PERCORSO";
	public static final String POSITION = "POSITION";
	public static final String NUM_ELEMENTS = "NUM_ELEMENTS";

	private Percorso percorso;
	private DrawableManager dMan;

	View view;

	private int imageHeight;
	private int imageWidth;

	/**
	 * The pin popup now on screen, removed before another opens so that no more than one popup
	 * shows at a time.
	 */
	private View oldOpenedView;

	/**
	 * X offsets in pixels of the pins placed by setMappa, one for each category whose map data
	 * parsed.
	 */
	private ArrayList<Integer> distance = new ArrayList<Integer>();

	/**
	 * Defaults until onCreateView reads the arguments; setPageIndicator and setFrecceAndListeners
	 * read them afterwards.
	 */
	private int position = -1;
	private int num_elements = 0;

	private ImageView imgLoader;

	/**
	 * Called on every scroll change with the new vertical offset t. Past the bar height the
	 * compact bar is shown, and its title, sizes and listeners are applied again on each event;
	 * below it the bar is hidden and the generic title restored.
	 */
	private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {

		@Override
		public void onScrollChanged(ScrollView who, int l, int t, int oldl,
				int oldt) {
			if (t >= OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR)
				setFakeActionBarPercorsi(true);
			else
				setFakeActionBarPercorsi(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private NotifyingScrollView notifying_scroll_view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.percorso_fragment, container, false);

		// The Percorso must be present in the arguments, because every set* method and
		// addCategorie read its fields.
		percorso = (Percorso) getArguments().getSerializable(PERCORSO);

		imgLoader = (ImageView) view.findViewById(R.id.imageViewLoader);

		notifying_scroll_view = (NotifyingScrollView) view
				.findViewById(R.id.notifying_scroll_view);
		notifying_scroll_view
				.setOnScrollChangedListener(mOnScrollChangedListener);

		// Makes the bar match the unscrolled state before any scroll event arrives.
		setFakeActionBarPercorsi(false);

		setNomePercorso();
		setAbstract();
		setLayoutLeggiInfo();

		// Read before setPageIndicator, which needs both values; setFrecceAndListeners captures
		// position later, when the bar first appears.
		position = getArguments().getInt(POSITION);
		num_elements = getArguments().getInt(NUM_ELEMENTS);

		setPageIndicator();
		// Returns at once; the category forms appear only when the worker thread posts them.
		addCategorie();

		return view;
	}

	private void setPageIndicator() {
		Resources r = getResources();
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds, decodeResource fills only outWidth and outHeight and allocates
		// no bitmap, so the dot width is known cheaply.
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeResource(r, R.drawable.pallino_bianco, options);

		
		int larghezza_bitmap = options.outWidth;
		
		// 2 dp converted to pixels, used as both the left and the right margin of each dot.
		int larghezza_margine_left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, r.getDisplayMetrics());

		// The number of dots that fit across the screen, each taking its width plus two margins,
		// after four margins are reserved. Example: a 1080 px screen at density 3 gives 6 px
		// margins, and with a 30 px dot (1080 - 24) / (30 + 12) = 25.
		int num_ind_max = (OrtoBotanicoApplication.mWidthScreen - 2 *2 *larghezza_margine_left) / (larghezza_bitmap + 2* larghezza_margine_left);

		LinearLayout layoutIndicatorePagina = (LinearLayout) view
				.findViewById(R.id.layoutIndicatorePagina);

		// A view is built for every page, but when there are more pages than fit, only those
		// inside the chosen window are added.
		for (int i = 0; i < num_elements; i++) {
			ImageView imageView_indicatore = new ImageView(mActivity);

			if (i != position)
				imageView_indicatore.setImageResource(R.drawable.pallino_nero);
			else
				imageView_indicatore.setImageResource(R.drawable.pallino_bianco);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			params.setMargins(larghezza_margine_left, 0, larghezza_margine_left, 0);

			imageView_indicatore.setLayoutParams(params);
			
			
			// When there are too many dots, only a window is shown. For a page in the first half
			// it is the first num_ind_max dots. Otherwise it is the last num_ind_max; with 30
			// pages and a maximum of 25 that is indices 5 to 29.
			if (num_elements > num_ind_max)
			{
				// Integer division: with 30 pages, positions 0 to 15 take the first window and 16
				// to 29 the last.
				if (position <= num_elements / 2)
				{
					if (i < num_ind_max)
						layoutIndicatorePagina
						.addView(imageView_indicatore);
						
				}
				else
				{
					if (i >= num_elements - num_ind_max)
						layoutIndicatorePagina
						.addView(imageView_indicatore);
					
				}
			}
			else
			{
				layoutIndicatorePagina
				.addView(imageView_indicatore);
			}

		}
	}

	/**
	 * Shows the compact bar when b is true and hides it otherwise, also setting the host
	 * activity's title TextView; called from the scroll listener and once from onCreateView.
	 */
	private void setFakeActionBarPercorsi(boolean b) {

		RelativeLayout layoutLeggiInfo = (RelativeLayout) view
				.findViewById(R.id.layoutLeggiInformazioni);

		if (b) {
			// Long names are cut to their first 19 characters, upper-cased, plus an ellipsis, so a
			// 25-character name becomes 22 characters.
			if (percorso.nome.length() > 20)
				((PercorsiActivity) mActivity).textViewActionBarTitle
						.setText(percorso.nome.substring(0, 19).toUpperCase() + "...");
			else
				((PercorsiActivity) mActivity).textViewActionBarTitle
						.setText(percorso.nome.toUpperCase());
			
			layoutLeggiInfo.setVisibility(View.VISIBLE);

			layoutLeggiInfo.getLayoutParams().height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;

			TextView textViewLeggiInformazioni = (TextView) view
					.findViewById(R.id.textViewLeggiInformazioni);
			textViewLeggiInformazioni
					.setTextSize(OrtoBotanicoApplication.mBigTextSize);

			textViewLeggiInformazioni.setTextColor(getResources().getColor(
					R.color.black));
			textViewLeggiInformazioni.setText(getResources().getString(
					R.string.leggi_informazioni));

			// The arrow state depends on position and on the adapter's count, so it is recomputed
			// each time the bar is shown.
			setFrecceAndListeners();

		} else {
			((PercorsiActivity) mActivity).textViewActionBarTitle
					.setText(getResources().getString(R.string.percorso));

			layoutLeggiInfo.setVisibility(View.GONE);
		}

	}

	private void setFrecceAndListeners() {
		ImageView imgFrecciaDestra = (ImageView) view
				.findViewById(R.id.frecciaDestra);
		ImageView imgFrecciaSinistra = (ImageView) view
				.findViewById(R.id.frecciaSinistra);

		RelativeLayout layoutFrecciaDestra = (RelativeLayout) view
				.findViewById(R.id.LayoutfrecciaDestra);
		RelativeLayout layoutFrecciaSinistra = (RelativeLayout) view
				.findViewById(R.id.LayoutfrecciaSinistra);

		// 15% of the screen width, which is 162 px on a 1080 px screen.
		final int LARGHEZZA_BOTTONI = OrtoBotanicoApplication.mWidthScreen * 15
				/ 100;

		layoutFrecciaDestra.getLayoutParams().width = LARGHEZZA_BOTTONI;

		layoutFrecciaSinistra.getLayoutParams().width = LARGHEZZA_BOTTONI;

		// This fragment's own page, read in onCreateView; the pager may build the fragment before
		// it becomes the current one.
		final int current_page = position;

		// The index of the last page, taken from the pager adapter's count.
		final int num_pagine = ((PercorsiActivity) mActivity)
				.pagerPercorsi.getAdapter().getCount() - 1;

		// Each tap moves one page from this fragment's page and hides the bar.
		final View.OnClickListener listenerSx = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((PercorsiActivity) mActivity).pagerPercorsi
						.setCurrentItem(current_page - 1);

				RelativeLayout layoutLeggiInfo = (RelativeLayout) view
						.findViewById(R.id.layoutLeggiInformazioni);
				layoutLeggiInfo.setVisibility(View.GONE);
			}
		};

		final View.OnClickListener listenerDx = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				((PercorsiActivity) mActivity).pagerPercorsi
						.setCurrentItem(current_page + 1);

				RelativeLayout layoutLeggiInfo = (RelativeLayout) view
						.findViewById(R.id.layoutLeggiInformazioni);
				layoutLeggiInfo.setVisibility(View.GONE);
			}
		};

		// First page: only the right arrow is black and clickable, and the grey left one has its
		// listener cleared. This branch is tested first, so a single page, where 0 equals
		// num_pagine, also lands here.
		if (current_page == 0) {
			imgFrecciaDestra.setImageResource(R.drawable.freccia_destra_nera);
			imgFrecciaSinistra
					.setImageResource(R.drawable.freccia_sinistra_grigia);
			layoutFrecciaDestra.setOnClickListener(listenerDx);
			layoutFrecciaSinistra.setOnClickListener(null);
		}

		else if (current_page == num_pagine) {
			imgFrecciaDestra
					.setImageResource(R.drawable.freccia_destra_grigia);
			imgFrecciaSinistra.setImageResource(R.drawable.freccia_sinistra_nera);
			layoutFrecciaDestra.setOnClickListener(null);
			layoutFrecciaSinistra.setOnClickListener(listenerSx);
		}

		else {
			imgFrecciaDestra.setImageResource(R.drawable.freccia_destra_nera);
			imgFrecciaSinistra.setImageResource(R.drawable.freccia_sinistra_nera);
			layoutFrecciaDestra.setOnClickListener(listenerDx);
			layoutFrecciaSinistra.setOnClickListener(listenerSx);
		}

		RelativeLayout layout = (RelativeLayout) view
				.findViewById(R.id.layoutImageTextInfo);

		// Tapping the info area opens LeggiInfoActivity for this route's nid, with the same extras
		// as the button set up in setLayoutLeggiInfo.
		layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivity, LeggiInfoActivity.class);
				intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER",
						1);
				intent.putExtra("NID", percorso.nid);
				mActivity.startActivity(intent);

			}

		});

	}

	private void setNomePercorso() {
		TextView textViewNomePercorso = (TextView) view
				.findViewById(R.id.textViewNomePercorso);

		textViewNomePercorso.setTextColor(getResources().getColor(R.color.white));

		textViewNomePercorso
				.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textViewNomePercorso
				.setTextSize(OrtoBotanicoApplication.mTestoNomePercorso);
		textViewNomePercorso.setText(percorso.nome);
	}

	private void setLayoutLeggiInfo() {
		RelativeLayout layoutLeggiInfo = (RelativeLayout) view
				.findViewById(R.id.layoutLeggiInfo);

		// 40% of the screen wide and 8% tall: 432 by 153 px on a 1080 by 1920 screen, where 153.6
		// is truncated.
		layoutLeggiInfo.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 40
				/ 100;
		layoutLeggiInfo.getLayoutParams().height = OrtoBotanicoApplication.mHeightScreen * 8
				/ 100;

		TextView textViewLeggiInfo = (TextView) view
				.findViewById(R.id.textViewLeggiInfo);
		textViewLeggiInfo.setText(getResources().getString(R.string.leggi_info));
		textViewLeggiInfo.setTextColor(getResources().getColor(R.color.white));
		textViewLeggiInfo
				.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
		textViewLeggiInfo.setTypeface(OrtoBotanicoApplication.dinengsc);

		layoutLeggiInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivity, LeggiInfoActivity.class);
				intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER",
						1);
				intent.putExtra("NID", percorso.nid);
				mActivity.startActivity(intent);

			}
		});

	}

	private void setAbstract() {

		RelativeLayout layoutAbstract = (RelativeLayout) view
				.findViewById(R.id.layoutAbstract);

		TextView textViewAbstract = (TextView) view
				.findViewById(R.id.textViewlayoutAbstract);

		textViewAbstract.setTextColor(getResources().getColor(R.color.white));
		textViewAbstract.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
		textViewAbstract.setTypeface(OrtoBotanicoApplication.cuprum_regular);

		// TextUtils.isEmpty is true for both null and "", so a route with no description hides the
		// whole abstract block; any other text is parsed as HTML.
		if (!TextUtils.isEmpty(percorso.descrizione)) {
			layoutAbstract.setVisibility(View.VISIBLE);
			textViewAbstract.setText(Html.fromHtml(percorso.descrizione));
		}

		else
			layoutAbstract.setVisibility(View.GONE);
	}

	/**
	 * Filled by the worker thread in addCategorie and read later by setMappa.
	 */
	ArrayList<Categoria> categorie_percorso;

	/**
	 * Running pin counter for setMappa; each pin's click handler captures its own final copy.
	 */
	int indice;

	private void addCategorie() {

		final LinearLayout layoutIntoNotifyScrollView = (LinearLayout) view
				.findViewById(R.id.layoutIntoNotifyScrollView);

		final LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Sizes taken as screen percentages. On a 1080 by 1920 screen: top margin 19, form width
		// 1026, left margin 54, form height 249.
		final int margini_superiori_dp = OrtoBotanicoApplication.mHeightScreen
				* 1 / 100;
		final int larghezza_form_dp = OrtoBotanicoApplication.mWidthScreen * 95 / 100;

		final int larghezza_colonna_sinistra = OrtoBotanicoApplication.mWidthScreen * 5 / 100;

		final int altezza_form = OrtoBotanicoApplication.mHeightScreen * 13 / 100;

		// Filled by the worker, then read by the runnable the worker posts at its end.
		final ArrayList<View> listViews = new ArrayList<View>();

		// the category forms are built off the UI thread and attached all at once; resources come
		// from mActivity, which stays set if the fragment is detached meanwhile
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				// The category lookup and all form building run on the worker thread, off the UI
				// thread.
				categorie_percorso = OrtoBotanicoApplication.getCategorieByPercorso(mActivity,
						percorso);

				// dMan is created only here, so setMappa can use it only after this thread has
				// run.
				dMan = new DrawableManager();
				
				for (int i = 0; i < categorie_percorso.size(); i++) {

					final Categoria categoria = categorie_percorso.get(i);

					// Inflated without a parent, so rootForm's LinearLayout params are set
					// explicitly below.
					View viewForm = inflater.inflate(R.layout.form_categoria, null);

					RelativeLayout rootForm = (RelativeLayout) viewForm
							.findViewById(R.id.rootForm);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							larghezza_form_dp, altezza_form);

					// Only the first form gets a top margin.
					if (i != 0)
						params.setMargins(larghezza_colonna_sinistra, 0, 0, 0);
					else
						params.setMargins(larghezza_colonna_sinistra,
								margini_superiori_dp, 0, 0);

					rootForm.setLayoutParams(params);

					LinearLayout linDestra = (LinearLayout) viewForm
							.findViewById(R.id.linDestra);

					linDestra.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 14 / 100;

					FrameLayout layoutLineaSinistra = (FrameLayout) viewForm
							.findViewById(R.id.layoutLineaSinistra);
					layoutLineaSinistra.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen * 2 / 100;
					// percorso.colore is expected without the leading '#', which is prepended
					// here.
					layoutLineaSinistra.setBackgroundColor(Color
							.parseColor("#" + percorso.colore));

					FrameLayout layoutLineaBassa = (FrameLayout) viewForm
							.findViewById(R.id.layoutLineaBassa);
					layoutLineaBassa.setBackgroundColor(mActivity.getResources().getColor(
							R.color.gray_bordo_basso));

					TextView nome_categoria = (TextView) viewForm
							.findViewById(R.id.nome_categoria);

					nome_categoria
							.setTextSize(OrtoBotanicoApplication.mBigTextSize);
					nome_categoria.setTextColor(mActivity.getResources().getColor(R.color.black));
					nome_categoria
							.setTypeface(OrtoBotanicoApplication.cuprum_regular);
					// Names over 60 characters are cut to their first 59 plus an ellipsis.
					if (categoria.nome.length() > 60)
						nome_categoria.setText(categoria.nome.substring(0, 59) + "...");
					else
						nome_categoria.setText(categoria.nome);

					nome_categoria.getLayoutParams().width = OrtoBotanicoApplication.LARGHEZZA_MAX_NOME_PERCORSO;

					final ImageView imageViewPiante = (ImageView) viewForm
							.findViewById(R.id.imageViewPiante);
					imageViewPiante.getLayoutParams().height = OrtoBotanicoApplication.mWidthScreen * 6 / 100;
					// Picasso's into() must be called on the main thread, hence the post. The
					// Thread object serves only as a Runnable and is never started.
					mActivity.runOnUiThread(new Thread(new Runnable() {
						
						@Override
						public void run() {
							Picasso.get()
									.load(percorso.icona_pianta)
									.resize(OrtoBotanicoApplication.mWidthScreen * 6 / 100,
											OrtoBotanicoApplication.mWidthScreen * 6 / 100)
									.centerInside().into(imageViewPiante);
							
						}
					}));
					

					TextView textViewNumeroPiante = (TextView) viewForm
							.findViewById(R.id.textViewNumeroPiante);
					textViewNumeroPiante
							.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
					textViewNumeroPiante.setTextColor(mActivity.getResources().getColor(
							R.color.black));
					textViewNumeroPiante
							.setTypeface(OrtoBotanicoApplication.dinengsc);
					textViewNumeroPiante
							.setText(String.valueOf(OrtoBotanicoApplication.getNumeroPianteByCategoria(
									categoria)));

					TextView textViewPiante = (TextView) viewForm
							.findViewById(R.id.textViewPiante);
					textViewPiante
							.setTextSize(OrtoBotanicoApplication.mVerySmallTextSize);
					textViewPiante.setTextColor(mActivity.getResources().getColor(R.color.black));
					textViewPiante
							.setTypeface(OrtoBotanicoApplication.cuprum_regular);
					textViewPiante.setText(mActivity.getResources().getString(
							R.string.textViewPiante));

					// A per-iteration copy of i, so that each click handler keeps its own index;
					// it hides the field of the same name.
					final int indice = i;

					// Opens PercorsiActivity on the categories pager at this category's position.
					// startActivityForResult is called on the activity, so the result for request
					// code 1 goes to the activity's onActivityResult.
					viewForm.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Intent intent = new Intent(mActivity,
									PercorsiActivity.class);
							intent.putExtra("POSIZIONE_PAGER", indice);
							intent.putExtra(
									"INDICE_VISUALIZZAZIONE_PAGER",
									PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE);
							intent.putExtra("NID_SELEZIONE",
									percorso.nid);
							intent.putExtra("URL_PIANTA",
									percorso.icona_pianta);

							mActivity.startActivityForResult(intent, 1);

						}

					});
					
					listViews.add(viewForm);
					
					

				}
				
				// Views are attached to the live hierarchy only on the UI thread, all forms in one
				// pass, after the loader is hidden.
				mActivity.runOnUiThread(new Thread(new Runnable() {
					
					@Override
					public void run() {
					
						imgLoader.setVisibility(View.GONE);
						for (View viewForm : listViews){
							layoutIntoNotifyScrollView.addView(viewForm);
						}
					
					}
				}));

			}
		});
		
		thread.start();
	}

	/**
	 * Places a pin for each category on layoutPins, scaled to the map size received in returnSize.
	 */
	private void setMappa() {
		ViewGroup pinsViewGroup = (ViewGroup) view.findViewById(R.id.layoutPins);

		final LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		int LARGHEZZA_FRAMES_VERDI = OrtoBotanicoApplication.mWidthScreen * 2 / 100;

		indice = 0;

		for (Categoria catCorrente : categorie_percorso) {
			final View pin = inflater.inflate(R.layout.pin_piante, null);

			final TextView textViewPiante = (TextView) pin
					.findViewById(R.id.txtPiante);

			final ImageView imgPin = (ImageView) pin.findViewById(R.id.imgPiante);

			textViewPiante.setTypeface(OrtoBotanicoApplication.cuprum_bold);
			textViewPiante
					.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
			textViewPiante.setText(" "
					+ String.valueOf(OrtoBotanicoApplication.getNumeroPianteByCategoria(
							catCorrente)));
			textViewPiante.setTextColor(Color.BLACK);

			dMan.fetchDrawableOnThread(OrtoBotanicoApplication.mWidthScreen * 5 / 100,
					percorso.icona_pianta, imgPin);

			// A nid, mappaX or mappaY that fails to parse throws, and only this category's pin is
			// skipped.
			try {

				pin.setId(Integer.valueOf(catCorrente.nid));

				double mappaX = Double.valueOf(catCorrente.mappaX);

				double mappaY = Double.valueOf(catCorrente.mappaY);

				MareAtLog.i("POSIZIONE SU MAPPA", mappaX + " - "
						+ imageWidth);

				// Map coordinates are fractions of the image size: mappaX 0.5 on a 2000 px wide
				// image gives 1000 px, and mappaY 0.25 on a 1728 px tall image gives 432 px.
				double posizioneX = mappaX * imageWidth;

				double posizioneY = mappaY * imageHeight;

				MareAtLog.i("POSIZIONE SU MAPPA", mappaX + " - "
						+ mappaY);

				final int HEIGHT_PIN = OrtoBotanicoApplication.mHeightScreen * 10 / 100;

				distance.add((int) posizioneX);

				// Each pin is 1.25 times as wide as it is tall: 240 px wide and 192 px tall on a
				// 1920 px tall screen.
				int width = (int) (HEIGHT_PIN * 1.25);
				int height = HEIGHT_PIN;

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						width, height);
				params.setMargins((int) posizioneX, (int) posizioneY, 0, 0);

				final int currentIndex = indice;

				final double posizioneXFinal = posizioneX;
				final double posizioneYFinal = posizioneY;

				final int HEIGHT_ITEM = height;

				pin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {

						// Closes any popup already open before building the new one.
						if (oldOpenedView != null) {
							pinsViewGroup.removeView(oldOpenedView);
							oldOpenedView = null;
						}

						int HEIGHT = OrtoBotanicoApplication.mHeightScreen * 13 / 100;
						View popup_abstract = inflater.inflate(
								R.layout.nav_geo_item, null);

						final FrameLayout frameLayout1 = (FrameLayout) popup_abstract
								.findViewById(R.id.frameLayout1);

						RelativeLayout relativeContainer = (RelativeLayout) popup_abstract
								.findViewById(R.id.relativeContainer);
						relativeContainer.getLayoutParams().height = HEIGHT;

						frameLayout1.getLayoutParams().width = LARGHEZZA_FRAMES_VERDI;
						frameLayout1.getLayoutParams().height = HEIGHT;

						frameLayout1.setBackgroundColor(Color.parseColor("#"
								+ percorso.colore));

						TextView titleRoute = (TextView) popup_abstract
								.findViewById(R.id.textView1);
						titleRoute
								.setTypeface(OrtoBotanicoApplication.cuprum_regular);
						titleRoute.setTextColor(Color.BLACK);
						titleRoute
								.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
						titleRoute.setText(catCorrente.nome);

						int LARGHEZZA_POPS_UP = OrtoBotanicoApplication.mWidthScreen * 80 / 100;

						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								LARGHEZZA_POPS_UP, OrtoBotanicoApplication.mHeightScreen * 3
										/ 100 + HEIGHT);

						// popup centred horizontally over the pin and placed above it
						double prova = posizioneXFinal + width / 2
								- LARGHEZZA_POPS_UP / 2;
						// On a 1080 by 1920 screen the popup is 864 px wide, and HEIGHT is 249.
						// With a 192 px high, 240 px wide pin the left margin is x + 120 - 432 =
						// x - 312, and the top margin is y - 249 - 192.
						int posizioneX = (int) prova;
						// Only HEIGHT_ITEM is halved, so with HEIGHT 249 and a 192 px tall pin the
						// top margin is y - 249 - 96.
						int posizioneY = (int) posizioneYFinal - HEIGHT - HEIGHT_ITEM
								/ 2;

						params.setMargins(posizioneX, posizioneY, 0, 0);

						popup_abstract.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {

								Intent intent = new Intent(mActivity,
										PercorsiActivity.class);
								intent.putExtra("POSIZIONE_PAGER", currentIndex);
								intent.putExtra(
										"INDICE_VISUALIZZAZIONE_PAGER",
										PercorsiActivity.VISUALIZZA_PAGER_CATEGORIE);
								intent.putExtra(
										"NID_SELEZIONE",
										percorso.nid);
								intent.putExtra("URL_PIANTA",
										percorso.icona_pianta);

								// Unlike the form click, this uses the fragment's startActivity
								// and asks for no result.
								startActivity(intent);

							}

						});

						pinsViewGroup.addView(popup_abstract, params);
						oldOpenedView = popup_abstract;

					}

				});

				pinsViewGroup.addView(pin, params);

			} catch (Exception e) {
				// a category with invalid map data gets no pin
			}

			// Incremented after the try, so the index stays aligned with the list position even
			// when a pin is skipped.
			indice++;
		}

	}

	@Override
	public void returnSize(int width) {
		// The map height is fixed at 90% of the screen height, 1728 px on a 1920 px screen; only
		// the width comes from the caller.
		imageHeight = OrtoBotanicoApplication.mHeightScreen * 90 / 100;
		imageWidth = width;
		setMappa();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onAttach runs before onCreateView, so mActivity is already set for every method that
		// uses it.
		mActivity = activity;
		
	}
	
	private Activity mActivity;

}
