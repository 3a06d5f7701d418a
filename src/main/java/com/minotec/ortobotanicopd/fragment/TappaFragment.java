/*
 * Builds the page for one stop (a Tappa) from the fragment arguments. The page shows the stop's
 * name and code letter, its abstract, its video and sound buttons, a read-info button, an optional
 * row of page dots and one form per plant. The host activity is stored in onAttach, which the
 * framework calls before onCreateView, and it is then used for casts, intents and inflating the
 * plant forms. A scroll listener swaps the fake action bar between a generic title and the stop's
 * name. INTO_PAGER and REGIONE_PIANTE decide whether the host is cast to PercorsiActivity,
 * TappaSingolaActivity or RegionePianteActivity, so the fragment must sit in the matching
 * activity. Plants are loaded on a background thread, and each finished form is posted back to the
 * UI thread.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.minotec.ortobotanicopd.LeggiInfoActivity;
import com.minotec.ortobotanicopd.PercorsiActivity;
import com.minotec.ortobotanicopd.R;
import com.minotec.ortobotanicopd.RegionePianteActivity;
import com.minotec.ortobotanicopd.SchedaPiantaActivity;
import com.minotec.ortobotanicopd.TappaSingolaActivity;
import com.minotec.ortobotanicopd.UtilKt;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.scrollview.NotifyingScrollView;
import com.minotec.ortobotanicopd.scrollview.NotifyingScrollView.OnScrollChangedListener;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.Pianta;
import com.minotec.ortobotanicopd.utilities.Tappa;

import java.util.ArrayList;

public class TappaFragment extends Fragment {

	/**
	 * Argument keys read in onCreateView. POSITION and NUM_ELEMENTS are only read when INTO_PAGER
	 * is true.
	 */
	public static final String TAPPA = "TAPPA";
	public static final String INTO_PAGER = "INTO_PAGER";
	public static final String REGIONE_PIANTE = "REGIONE_PIANTE";
	public static final String POSITION = "POSITION";
	public static final String NUM_ELEMENTS = "NUM_ELEMENTS";

	/**
	 * Stays -1 and 0 outside a pager, so setPageIndicator is never run with these defaults.
	 */
	private int position=-1;
	private int num_elements=0;

	private DrawableManager dMan;
	private Tappa tappa;
	private boolean into_pager;
	private boolean regione_piante;

	/**
	 * Set in onAttach. It is cast to the host activity type chosen by into_pager and
	 * regione_piante.
	 */
	private Activity mActivity;
	/**
	 * Hex colour digits without the leading '#', which the code adds before Color.parseColor. It
	 * is used when not in a pager or when no route is selected.
	 */
	private String colore_percorso;

	/**
	 * Root of the inflated layout. Every set* helper looks up its children through it, so it must
	 * be assigned before they run.
	 */
	View view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	

		view = inflater.inflate(R.layout.tappa_fragment, container, false);  

		dMan = new DrawableManager();

		tappa = (Tappa)getArguments().getSerializable(TAPPA);
		// Defaults to true when the flag is absent, so such a fragment is treated as a pager page
		// and its host is cast to PercorsiActivity.
		into_pager=getArguments().getBoolean(INTO_PAGER,true);
		regione_piante=getArguments().getBoolean(REGIONE_PIANTE,false);
		colore_percorso=getArguments().getString("COLORE_PERCORSO");

		((NotifyingScrollView)view.findViewById(R.id.notifying_scroll_view)).setOnScrollChangedListener(mOnScrollChangedListener);		

		// Starts in the unscrolled state: generic title, and the read-info bar is hidden when in a
		// pager.
		setFakeActionBarPercorsi(false);

		// These helpers read tappa, into_pager, regione_piante and colore_percorso, so they must
		// run after the arguments above are read.
		setNomePercorso();	
		setAbstract();
		setVideoAndPaesaggioSonoro();
		setLayoutLeggiInfo();
		
		if(into_pager){
			position= getArguments().getInt(POSITION);
			num_elements=getArguments().getInt(NUM_ELEMENTS);
			setPageIndicator();
		}
		
		// Returns at once: plant forms are appended later from a background thread.
		addCategorie();

		// In region mode the dots are hidden and the name block gets equal side and bottom margins
		// of lateral_margin_nome, with no top margin.
		if(regione_piante){
			((LinearLayout)view.findViewById(R.id.layoutIndicatorePagina)).setVisibility(View.GONE);
			RelativeLayout layout =(RelativeLayout)view.findViewById(R.id.layoutNomePercorso);
			LayoutParams layoutParams=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			int margin_left=(int) getResources().getDimension(R.dimen.lateral_margin_nome);
			layoutParams.setMargins(margin_left, 0, margin_left, margin_left);
			layout.setLayoutParams(layoutParams );
		}

		return view;
	}
	
	/**Funzione per la gestione del pagerIndicator (i pallini)
	 * Se i pallini sono di più di quelli che riesco a visualizzare, 
	 * mostro solo quelli della metà in cui si trova la pagina corrente
	 */
	private void setPageIndicator(){
		Resources resources=getResources();

		// inJustDecodeBounds fills only outWidth and outHeight without decoding the pixels, which
		// is enough to size the dots.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, R.drawable.pallino_bianco, options);
		int img_width=options.outWidth;				
		// 2dp converted to pixels; it is used as the left and right margin of each dot.
		int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 2.0, resources.getDisplayMetrics());

		// Each dot takes its width plus a margin on both sides, and 4 margins are reserved at the
		// edges. For example, a 720 px screen with a 4 px margin and a 16 px dot gives
		// (720-16)/(16+8) = 29 dots.
		int visible_pages=(OrtoBotanicoApplication.mWidthScreen-4*margin)/(img_width+2*margin);

		LinearLayout layout=(LinearLayout)view.findViewById(R.id.layoutIndicatorePagina);

		// Every element gets an ImageView, with the white dot for the current page, but only those
		// inside the chosen window are added to the layout.
		for(int i=0;i<num_elements;i++){
			ImageView img_pallino=new ImageView(mActivity);
			if(i==position){
				img_pallino.setImageResource(R.drawable.pallino_bianco);
			}
			else{
				img_pallino.setImageResource(R.drawable.pallino_nero);
			}

			LayoutParams layoutParams=new LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(margin, 0, margin, 0);
			img_pallino.setLayoutParams(layoutParams);				

			//se i pallini sono più di quelli visibili
			if(num_elements>visible_pages){
				//se sono nella prima metà
				if(position<=num_elements/2){
					// First half: the first visible_pages dots. For example, 30 elements, 25
					// visible and position 15 (15 <= 30/2) shows indices 0 to 24.
					if(i<visible_pages){
						layout.addView(img_pallino);
					}
				}
				else{
					// In the second half the last visible_pages dots are added. For example, 30
					// elements and 25 visible gives indices 5 to 29.
					if(i>=num_elements-visible_pages){
						layout.addView(img_pallino);
					}
				}
			}
			else{
				layout.addView(img_pallino);
			}				
		}					
	}

	/**
	 * Aggiorna il titolo della actionBar e la barra con le frecce per navigare tra i fragment
	 * a seconda dello stato di scroll della ScrollView
	 */
	@SuppressLint("NewApi")
	private void setFakeActionBarPercorsi(final boolean goToQuante){
		// Called from onCreateView and from every scroll event. goToQuante is true once the
		// content has scrolled past ALTEZZA_FAKE_ACTION_BAR.
		final RelativeLayout layoutLeggiInformazioni=(RelativeLayout)view.findViewById(R.id.layoutLeggiInformazioni);
		layoutLeggiInformazioni.getLayoutParams().height=OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;

		TextView textViewLeggiInformazioni=(TextView)view.findViewById(R.id.textViewLeggiInformazioni);
		textViewLeggiInformazioni.setTextSize(OrtoBotanicoApplication.mBigTextSize);
		textViewLeggiInformazioni.setTextColor(getResources().getColor(R.color.black));
		textViewLeggiInformazioni.setText(getResources().getString(R.string.leggi_informazioni));

		// In a pager the scrolled title is the stop name upper-cased. Names over 20 characters
		// become their first 19 characters plus "...", so a 25-character name shows 19 letters and
		// the dots.
		if(into_pager){
			// The arrows and their listeners are rebuilt on each call, and so on each scroll
			// event.
			setFrecceAndListeners();
			//cambio il titolo dell'actionBar
			if(goToQuante){					
				((PercorsiActivity)mActivity).textViewActionBarTitle.setText((tappa.nome.length()>20 ? tappa.nome.substring(0, 19).toUpperCase()+"..." : tappa.nome.toUpperCase()));
				layoutLeggiInformazioni.setVisibility(View.VISIBLE);
			}
			else{
				((PercorsiActivity)mActivity).textViewActionBarTitle.setText(getResources().getString(R.string.tappa).toUpperCase());
				layoutLeggiInformazioni.setVisibility(View.GONE);
			}
		}
		else{			
			//cambio il titolo dell'actionBar
			if(goToQuante){			
				// Outside a pager the host is TappaSingolaActivity, or RegionePianteActivity in
				// region mode, and the read-info bar stays hidden in both states.
				if(!regione_piante)
					((TappaSingolaActivity)mActivity).textViewActionBarTitle.setText((tappa.nome.length()>20 ? tappa.nome.substring(0, 19).toUpperCase()+"..." : tappa.nome.toUpperCase()));
				else
					((RegionePianteActivity)mActivity).textViewActionBarTitle.setText((tappa.nome.length()>20 ? tappa.nome.substring(0, 19).toUpperCase()+"..." : tappa.nome.toUpperCase()));
			}
			else{
				// Unscrolled title: the "tappa" string, or the "regione" string in region mode.
				if(!regione_piante)
					((TappaSingolaActivity)mActivity).textViewActionBarTitle.setText(getResources().getString(R.string.tappa).toUpperCase());
				else
					((RegionePianteActivity)mActivity).textViewActionBarTitle.setText(getResources().getString(R.string.regione).toUpperCase());					
			}			
			layoutLeggiInformazioni.setVisibility(View.GONE);
		}	
	}

	/**
	 * Sizes both arrow areas and wires them to move the PercorsiActivity pager one page from this
	 * fragment's position. The arrow at either end is greyed out and has no listener.
	 */
	private void setFrecceAndListeners(){
		ImageView frecciaDestra=(ImageView)view.findViewById(R.id.frecciaDestra);
		ImageView frecciaSinistra=(ImageView)view.findViewById(R.id.frecciaSinistra);
		RelativeLayout LayoutfrecciaDestra=(RelativeLayout)view.findViewById(R.id.LayoutfrecciaDestra);
		RelativeLayout LayoutfrecciaSinistra=(RelativeLayout)view.findViewById(R.id.LayoutfrecciaSinistra);

		//gestisco le frecce per vedere tra le varie pagine
		int larghezza_frecce=OrtoBotanicoApplication.mWidthScreen*15/100;

		// Each arrow area is 15% of the screen width, for example 162 px on a 1080 px screen.
		LayoutfrecciaDestra.getLayoutParams().width=larghezza_frecce;
		LayoutfrecciaSinistra.getLayoutParams().width=larghezza_frecce;	

		// The arrows move relative to this fragment's own page, which the pager may build before
		// it becomes the current one.
		final int current_page=getArguments().getInt(POSITION);

		// Without an adapter there is no page count to bound the arrows, so the host activity is
		// finished instead.
		if(((PercorsiActivity)mActivity).pagerPercorsi.getAdapter()!=null){		
			int items=((PercorsiActivity)mActivity).pagerPercorsi.getAdapter().getCount();

			// Both listeners also hide the read-info bar. Going below 0 or past the last page is
			// avoided by removing the listener at the ends.
			OnClickListener listener_left=new OnClickListener() {					
				@Override
				public void onClick(View v) {
					((PercorsiActivity)mActivity).pagerPercorsi.setCurrentItem(current_page-1);
					((RelativeLayout)view.findViewById(R.id.layoutLeggiInformazioni)).setVisibility(View.GONE);
				}
			};

			OnClickListener listener_right=new OnClickListener() {						
				@Override
				public void onClick(View v) {
					((PercorsiActivity)mActivity).pagerPercorsi.setCurrentItem(current_page+1);
					((RelativeLayout)view.findViewById(R.id.layoutLeggiInformazioni)).setVisibility(View.GONE);						
				}			
			};

			// First page: only the right arrow is active. This check comes before the last-page
			// check.
			if(current_page==0){
				frecciaDestra.setImageResource(R.drawable.freccia_destra_nera);
				frecciaSinistra.setImageResource(R.drawable.freccia_sinistra_grigia);

				LayoutfrecciaDestra.setOnClickListener(listener_right);
				LayoutfrecciaSinistra.setOnClickListener(null);
			}
			else if(current_page==items-1){
				frecciaDestra.setImageResource(R.drawable.freccia_destra_grigia);
				frecciaSinistra.setImageResource(R.drawable.freccia_sinistra_nera);

				LayoutfrecciaDestra.setOnClickListener(null);
				LayoutfrecciaSinistra.setOnClickListener(listener_left);
			}
			else{
				frecciaDestra.setImageResource(R.drawable.freccia_destra_nera);
				frecciaSinistra.setImageResource(R.drawable.freccia_sinistra_nera);

				LayoutfrecciaDestra.setOnClickListener(listener_right);
				LayoutfrecciaSinistra.setOnClickListener(listener_left);
			}

			//sistemo il listener per leggi le informazioni
			RelativeLayout layoutImageTextInfo=(RelativeLayout)view.findViewById(R.id.layoutImageTextInfo);
			// Opens the same LeggiInfoActivity screen as setLayoutLeggiInfo: pager index 3 and
			// this stop's nid.
			layoutImageTextInfo.setOnClickListener(new OnClickListener() {								
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mActivity, LeggiInfoActivity.class);
					intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER", 3);										
					intent.putExtra("NID", tappa.nid);
					mActivity.startActivity(intent);						
				}
			});
		}		
		else{
			// Reached only when pagerPercorsi has no adapter.
			mActivity.finish();
		}
	}

	/**
	 * In route mode the code letter is coloured with the selected route's colour when in a pager,
	 * and with the COLORE_PERCORSO argument otherwise. Region mode has no letter and hides the
	 * white circle.
	 */
	private void setNomePercorso(){
		TextView textViewNomePercorso=(TextView)view.findViewById(R.id.textViewNomePercorso);
		textViewNomePercorso.setTextColor(getResources().getColor(R.color.white));
		textViewNomePercorso.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textViewNomePercorso.setTextSize(OrtoBotanicoApplication.mTestoNomePercorso);
		textViewNomePercorso.setText(tappa.nome);

		if(!regione_piante){
			TextView textViewLetteraTappa=(TextView)view.findViewById(R.id.textViewLetteraTappa);		
			if(into_pager && OrtoBotanicoApplication.percorso_selected!=null){
				textViewLetteraTappa.setTextColor(Color.parseColor("#"+OrtoBotanicoApplication.percorso_selected.colore));
			}
			else{
				textViewLetteraTappa.setTextColor(Color.parseColor("#"+colore_percorso));
			}
			textViewLetteraTappa.setTypeface(OrtoBotanicoApplication.dinengsc);
			textViewLetteraTappa.setTextSize(OrtoBotanicoApplication.mBigTextSize);
			textViewLetteraTappa.setText(tappa.codice);
		}
		else{
			((ImageView)view.findViewById(R.id.imageViewCerchioBianco)).setVisibility(View.GONE);
		}
	}

	private void setAbstract(){
		RelativeLayout layoutAbstract=(RelativeLayout)view.findViewById(R.id.layoutAbstract);
		TextView textViewlayoutAbstract=(TextView)view.findViewById(R.id.textViewlayoutAbstract);
		textViewlayoutAbstract.setTextColor(getResources().getColor(R.color.white));
		textViewlayoutAbstract.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
		textViewlayoutAbstract.setTypeface(OrtoBotanicoApplication.cuprum_regular);

		// TextUtils.isEmpty is true for null as well as "", so a missing description hides the
		// whole block. The text is rendered as HTML.
		if( !TextUtils.isEmpty(tappa.descrizione) ){
			layoutAbstract.setVisibility(View.VISIBLE);
			textViewlayoutAbstract.setText( Html.fromHtml(tappa.descrizione) );
		}
		else{
			layoutAbstract.setVisibility(View.GONE);
		}		
	}

	private void setVideoAndPaesaggioSonoro(){
		RelativeLayout videoAndPaesaggioSonoroRelative=(RelativeLayout)view.findViewById(R.id.videoAndPaesaggioSonoroRelative);

		RelativeLayout relativePaesaggiSonoriLisBtn=(RelativeLayout)view.findViewById(R.id.relativePaesaggiSonoriLisBtn);
		RelativeLayout relativeVideoLisBtn=(RelativeLayout)view.findViewById(R.id.relativeVideoLisBtn);

		// The container is shown if either URL is non-empty and not the literal string "null".
		// Each button's visibility is then decided separately by UtilKt.isNotNullOrBlank on its
		// own URL.
		if((!TextUtils.isEmpty(tappa.urlVideoLis) && !tappa.urlVideoLis.equals("null")) || (!TextUtils.isEmpty(tappa.urlPercorsoSonoro) && !tappa.urlPercorsoSonoro.equals("null"))){
			videoAndPaesaggioSonoroRelative.setVisibility(View.VISIBLE);

			if (UtilKt.isNotNullOrBlank(tappa.urlVideoLis)) {
				relativeVideoLisBtn.setVisibility(View.VISIBLE);
			} else {
				relativeVideoLisBtn.setVisibility(View.GONE);
			}

			if (UtilKt.isNotNullOrBlank(tappa.urlPercorsoSonoro)) {
				relativePaesaggiSonoriLisBtn.setVisibility(View.VISIBLE);
			} else {
				relativePaesaggiSonoriLisBtn.setVisibility(View.GONE);
			}

		}
		else{
			videoAndPaesaggioSonoroRelative.setVisibility(View.GONE);
		}
	}

	//imposto la View ed il click listener per leggi info
	private void setLayoutLeggiInfo(){		

		RelativeLayout layoutLeggiInfo=(RelativeLayout)view.findViewById(R.id.layoutLeggiInfo);
		// Region mode has no read-info button.
		if(regione_piante){
			layoutLeggiInfo.setVisibility(View.GONE);
		}
		else{
			// Sized as 40% of the screen width by 8% of its height, for example 432 by 153 px on a
			// 1080x1920 screen (1920*8/100 = 153.6, truncated).
			layoutLeggiInfo.getLayoutParams().width =OrtoBotanicoApplication.mWidthScreen*40/100;
			layoutLeggiInfo.getLayoutParams().height =OrtoBotanicoApplication.mHeightScreen*8/100;

			TextView textViewLeggiInfo=(TextView)view.findViewById(R.id.textViewLeggiInfo);
			textViewLeggiInfo.setText(getResources().getString(R.string.leggi_info));
			textViewLeggiInfo.setTextColor(getResources().getColor(R.color.white));
			textViewLeggiInfo.setTextSize(OrtoBotanicoApplication.mUltraBigTextSize);
			textViewLeggiInfo.setTypeface(OrtoBotanicoApplication.dinengsc);
			
			// Index 3 and the stop's nid are the extras LeggiInfoActivity receives.
			layoutLeggiInfo.setOnClickListener(new OnClickListener() {				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mActivity, LeggiInfoActivity.class);
					intent.putExtra("INDICE_VISUALIZZAZIONE_PAGER", 3);					
					intent.putExtra("NID", tappa.nid);
					mActivity.startActivity(intent);					
				}
			});
		}
	}

	/**
	 * t is the new vertical scroll offset. The title switches at exactly ALTEZZA_FAKE_ACTION_BAR
	 * pixels and switches back below it.
	 */
	private OnScrollChangedListener mOnScrollChangedListener = new OnScrollChangedListener() {
		@Override
		public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
			if(t>=OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR){				
				setFakeActionBarPercorsi(true);					
			}
			else{			
				setFakeActionBarPercorsi(false);					
			}
		}
	};

	/*aggiunge in background un form per ogni pianta della tappa*/
	private void addCategorie(){
		// Sizes are computed on the UI thread before the worker starts and are captured as finals.
		// On a 1080x1920 screen each form is 1026 by 249 px, with a 54 px left margin and a 19 px
		// top margin on the first form.
		final LinearLayout layoutIntoNotifyScrollView=(LinearLayout)view.findViewById(R.id.layoutIntoNotifyScrollView);

		final LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

		final int vertical_margin_form=OrtoBotanicoApplication.mHeightScreen*1/100;
		final int width_form=OrtoBotanicoApplication.mWidthScreen*95/100;
		final int left_margin_form=OrtoBotanicoApplication.mWidthScreen*5/100;

		final int height_form=OrtoBotanicoApplication.mHeightScreen*13/100;				

		// The worker fetches the plants and inflates each form. The image fetch and addView, which
		// touch the attached hierarchy, are posted with runOnUiThread.
		new Thread(new Runnable() {		
			@Override
			public void run() {							

				ArrayList<Pianta> list=OrtoBotanicoApplication.getPianteByTappa(tappa);

				for(int i=0;i<list.size();i++){
					try{
						final Pianta p=list.get(i);
						final View itemview = inflater.inflate(R.layout.form_pianta, null);

						RelativeLayout rootForm=(RelativeLayout)itemview.findViewById(R.id.rootForm);
						LayoutParams layoutParams=new LayoutParams(width_form, height_form);

						// Only the first form gets a top margin, which separates the list from the
						// content above it.
						if(i!=0)
							layoutParams.setMargins(left_margin_form, 0, 0, 0);
						else
							layoutParams.setMargins(left_margin_form, vertical_margin_form, 0, 0);					

						rootForm.setLayoutParams(layoutParams);

						FrameLayout layoutLineaSinistra=(FrameLayout)itemview.findViewById(R.id.layoutLineaSinistra);
						layoutLineaSinistra.getLayoutParams().width=OrtoBotanicoApplication.mWidthScreen*2/100;
						//sistemo il colore del bordo a sinistra con il colore del percorso se non devo visualizzare le piante per regioni
						if(!regione_piante){
							if(into_pager && OrtoBotanicoApplication.percorso_selected!=null){
								layoutLineaSinistra.setBackgroundColor(Color.parseColor("#"+OrtoBotanicoApplication.percorso_selected.colore));
							}
							else{
								layoutLineaSinistra.setBackgroundColor(Color.parseColor("#"+colore_percorso));
							}					
						}
						FrameLayout layoutLineaBassa=(FrameLayout)itemview.findViewById(R.id.layoutLineaBassa);					
						layoutLineaBassa.setBackgroundColor(getResources().getColor(R.color.gray_bordo_basso));					

						final ImageView imageViewPianta=(ImageView)itemview.findViewById(R.id.imageViewPianta);
						Thread t=new Thread(new Runnable() {							
							@Override
							public void run() {
								// The icon is requested at 15% of the screen width.
								dMan.fetchDrawableOnThreadRounded(mActivity, p.icona, imageViewPianta, OrtoBotanicoApplication.mWidthScreen*15/100);							
							}
						});
						// runOnUiThread only calls run() on the UI thread. The Thread object is
						// never started, and the same holds for t2.
						mActivity.runOnUiThread(t);

						TextView textViewNome=(TextView)itemview.findViewById(R.id.nome_pianta);
						textViewNome.setTextSize(OrtoBotanicoApplication.mBigTextSize);
						textViewNome.setTextColor(getResources().getColor(R.color.black));
						textViewNome.setTypeface(OrtoBotanicoApplication.cuprum_regular);
						// Plant names over 60 characters are cut to their first 59 plus "...".
						textViewNome.setText((p.nome.length()>60 ? p.nome.substring(0, 59)+"..." : p.nome));						
						textViewNome.getLayoutParams().width=OrtoBotanicoApplication.LARGHEZZA_MAX_NOME_PERCORSO;

						itemview.setOnClickListener(new OnClickListener() {							
							@Override
							public void onClick(View v) {							
								Intent intent=new Intent(mActivity,SchedaPiantaActivity.class);
								intent.putExtra("PIANTA", p);
								startActivity(intent);						
							}
						});

						Thread t2=new Thread(new Runnable() {							
							@Override
							public void run() {
								// Posts are queued in loop order, so forms appear in the order
								// getPianteByTappa returns them.
								layoutIntoNotifyScrollView.addView(itemview);
							}
						});
						mActivity.runOnUiThread(t2);	

					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).start();	
	}

	@Override 
	public void onAttach(Activity activity) { 
		super.onAttach(activity); 
		mActivity=activity;			
	}

}
