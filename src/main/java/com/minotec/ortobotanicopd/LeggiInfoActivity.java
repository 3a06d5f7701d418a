/*
 * Shows the detail page for one path, greenhouse category, stop or area, chosen by the integer
 * extra INDICE_VISUALIZZAZIONE_PAGER (1, 2, 3, anything else) and loaded by the id in the NID
 * extra. onCreate starts the loader animation and launches the matching WebServices task, passing
 * this activity, which implements AsyncResponseInterface. getAsyncResponse parses the first object
 * of the returned JSON array into the one matching detail field, sends an analytics screen view
 * and then calls setScrollViewElements to fill name, HTML description, main image and photo
 * gallery. The detail fields stay null until that response is handled. A scroll listener swaps the
 * fake action bar title between a fixed label and the loaded name. Stops also get a favourites
 * button and collapsible slots, each with its own photo strip, where opening one slot closes the
 * others.
 */
package com.minotec.ortobotanicopd;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.felipecsl.gifimageview.library.GifImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.interfaces.AsyncResponseInterface;
import com.minotec.ortobotanicopd.scrollview.NotifyingScrollView;
import com.minotec.ortobotanicopd.utilities.DettaglioArea;
import com.minotec.ortobotanicopd.utilities.DettaglioCategoria;
import com.minotec.ortobotanicopd.utilities.DettaglioPercorso;
import com.minotec.ortobotanicopd.utilities.DettaglioTappa;
import com.minotec.ortobotanicopd.utilities.DrawableManager;
import com.minotec.ortobotanicopd.utilities.GifDataDownloader;
import com.minotec.ortobotanicopd.utilities.Immagine;
import com.minotec.ortobotanicopd.utilities.Slot;
import com.minotec.ortobotanicopd.utilities.Utilities;
import com.minotec.ortobotanicopd.utilities.WebServices;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the web service result through getAsyncResponse, which fills exactly one of the four
 * detail fields according to indice_visualizzazione_pager before any method that reads that field
 * runs.
 */
public class LeggiInfoActivity extends BaseActivity implements AsyncResponseInterface{

	public static final String OGGETTO = "OGGETTO";
	public static final String NID = "NID";
	/**
	 * Horizontal margin of 30dp converted to pixels in onCreate; every image width is mWidthScreen
	 * minus this value. For example, at density 3 it is 90px, so a 1080px screen gives 990px
	 * images.
	 */
	private static int pixelMargin;
	public RelativeLayout fakeActionBarLeggiInfo;
	public TextView textViewActionBarTitle;
	private DrawableManager dMan;
	private String nid;
	/**
	 * Page type taken from the intent: 1 path, 2 category, 3 stop, any other value area. The same
	 * switch on it is repeated in onCreate, getAsyncResponse, setFakeActionBarLeggiInfo and
	 * setScrollViewElements, so a new type has to be added to all four.
	 */
	private int indice_visualizzazione_pager;
	private AnimationDrawable loaderAnimation;
	
	/**
	 * Only the field matching the page type is assigned, in getAsyncResponse; the other three stay
	 * null for the life of the activity.
	 */
	private DettaglioPercorso dettaglio_percorso;
	private	DettaglioCategoria dettaglio_categoria;
	private DettaglioArea dettaglio_area;
	private DettaglioTappa dettaglio_tappa;
	/**
	 * Root views of the stop slots, kept so the header click listener can collapse every slot
	 * before opening one.
	 */
	private ArrayList<View> slot_views;
	
	/**
	 * Shows the page name in the bar once the vertical scroll offset t reaches the bar height, and
	 * the fixed label above it. The whole bar is restyled on every scroll event, not only when the
	 * threshold is crossed.
	 */
	private NotifyingScrollView.OnScrollChangedListener mOnScrollChangedListener = new NotifyingScrollView.OnScrollChangedListener() {
        public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        	if(t >= OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR){
        		setFakeActionBarLeggiInfo(true);
        	}else{
        		setFakeActionBarLeggiInfo(false);
        	}
        }
      };

    @Override
    public void getAsyncResponse(String result) {
        // An empty result is ignored, so nothing is filled in and no analytics hit is sent.
        if (!result.equals("")) {
        	Tracker t = ((OrtoBotanicoApplication)getApplication()).getTracker(OrtoBotanicoApplication.TrackerName.APP_TRACKER);

        	ImageView imageViewPreferiti = (ImageView)findViewById(R.id.imageViewPreferiti);
        	try {
        		JSONArray jArray = new JSONArray(result);
        		// Only the first element of the array is read; any further elements are ignored,
        		// and an empty array throws into the catch below.
        		JSONObject jsonObject = jArray.getJSONObject(0);
        		String screenLabel = "";
        		// The detail object has to be built here before setScrollViewElements and the
        		// scrolled title read its nome and other fields.
        		if(indice_visualizzazione_pager == 1){
        			//pagina percorso
        			dettaglio_percorso = new DettaglioPercorso(jsonObject);
        			screenLabel = "PERCORSO:"+dettaglio_percorso.nome;
        			imageViewPreferiti.setVisibility(View.GONE);
        		}else if(indice_visualizzazione_pager == 2){
        			//pagina serra
        			dettaglio_categoria = new DettaglioCategoria(jsonObject);
        			screenLabel = "CATEGORIA:"+dettaglio_categoria.nome;
        			imageViewPreferiti.setVisibility(View.GONE);
        		}else if(indice_visualizzazione_pager == 3){
        			//pagina tappa
        			dettaglio_tappa = new DettaglioTappa(jsonObject);
        			screenLabel = "TAPPA:"+dettaglio_tappa.nome;
        			// Only stops show the favourites icon, with a click handler; the other page
        			// types hide it, as onCreate already does for them.
        			setImageViewPreferiti();
        			addVideoLisAndPaesaggiSonori(this, dettaglio_tappa.video_lis_url, dettaglio_tappa.video_lis_label, dettaglio_tappa.audio_p_sonori_url, dettaglio_tappa.audio_p_sonori_label);
        		}else{
        			//pagina area
        			dettaglio_area = new DettaglioArea(jsonObject);
        			screenLabel = "AREA:"+dettaglio_area.nome;
        			imageViewPreferiti.setVisibility(View.GONE);
        		}

        		// The screen name is the page type prefix plus the name, for example "TAPPA:"
        		// followed by the stop name, sent as an app view hit.
        		t.setScreenName(screenLabel);
        		t.send(new HitBuilders.AppViewBuilder().build());

        		// Runs only after the JSON parsed without errors, since it reads the detail field
        		// assigned above.
        		setScrollViewElements();
        	} catch (Exception e) {
				e.printStackTrace();
			} 
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_leggi_info);
		Resources resources = getResources();
		// Converts 30dp to pixels using the current display density.
		pixelMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, resources.getDisplayMetrics());
		DisplayMetrics dm = resources.getDisplayMetrics();    
		android.content.res.Configuration conf = resources.getConfiguration(); 
		// Forces the resources to the app's chosen language, so the getString calls for the bar
		// labels return text in that language.
		conf.locale = new Locale(OrtoBotanicoApplication.currentLanguage);
		resources.updateConfiguration(conf, dm); 

		dMan = new DrawableManager();

		ImageView imageViewPreferiti = (ImageView)findViewById(R.id.imageViewPreferiti);

		ImageView imageViewLoader = (ImageView) findViewById(R.id.imageViewLoader);
		imageViewLoader.setBackgroundResource(R.drawable.loader_pianta);
		loaderAnimation = (AnimationDrawable) imageViewLoader.getBackground();
		// Starting the AnimationDrawable is posted to the view's queue so it runs after the view
		// is attached rather than during onCreate.
		imageViewLoader.post(new Runnable() {
			public void run() {
				loaderAnimation.start();
			}
		});

		// Both extras are read without checks; getExtras() returns null when the intent carries no
		// extras, which makes these calls throw.
		nid = getIntent().getExtras().getString(NID);
		indice_visualizzazione_pager = getIntent().getExtras().getInt("INDICE_VISUALIZZAZIONE_PAGER");
		// Hides the favourites icon for every page type except stops (3) and starts the matching
		// download task. The loader view is handed to the task along with the id.
		switch (indice_visualizzazione_pager) {
		case 1:
			//Pagina percorso
			imageViewPreferiti.setVisibility(View.GONE);
			new WebServices.GetPercorsoTask(this, nid, imageViewLoader).execute();
			break;
		case 2:
			//Pagina Serra
			imageViewPreferiti.setVisibility(View.GONE);
			new WebServices.GetCategoriaTask(this, nid, imageViewLoader).execute();
			break;
		case 3:
			//Pagina Tappa
			new WebServices.GetTappaTask(this, nid, imageViewLoader).execute();
			break;
		default:
			//Pagina Area
			new WebServices.GetAreaTask(this, nid, imageViewLoader).execute();
			imageViewPreferiti.setVisibility(View.GONE);
			break;
		}

		NotifyingScrollView scrollView = (NotifyingScrollView)findViewById(R.id.notifying_scroll_view);
		// The listener drives the title swap described on mOnScrollChangedListener.
		scrollView.setOnScrollChangedListener(mOnScrollChangedListener);

		// With false only string resources are read, so this call works even though the detail
		// fields are still null here.
		setFakeActionBarLeggiInfo(false);
		
		OrtoBotanicoApplication.mImageFetcher.addImageCache(getSupportFragmentManager(), OrtoBotanicoApplication.cacheParams);
	}
	
	private void setImageViewPreferiti(){
		ImageView imageViewPreferiti = (ImageView)findViewById(R.id.imageViewPreferiti);
		// The Italian icon is used only when the current language is exactly "it"; every other
		// language gets the English one.
		imageViewPreferiti.setImageResource(OrtoBotanicoApplication.currentLanguage.equals("it") ? R.drawable.preferiti_icon : R.drawable.preferiti_icon_en);
	    imageViewPreferiti.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the loaded stop's nid as a favourite of type "TIPO_PREF_TAPPA" together
				// with the currently selected path. It relies on dettaglio_tappa having been set
				// by getAsyncResponse.
				Utilities.setPreferitoToPrefs(getApplicationContext(), dettaglio_tappa.nid, "TIPO_PREF_TAPPA", OrtoBotanicoApplication.percorso_selected);
			}
		});
	}

	private void setFakeActionBarLeggiInfo(boolean stateScrolled){
		// Views are looked up and restyled on every call, so repeated calls from the scroll
		// listener leave the same final state.
		fakeActionBarLeggiInfo = (RelativeLayout)findViewById(R.id.fakeActionBarLeggiInfo);
		fakeActionBarLeggiInfo.getLayoutParams().height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
		fakeActionBarLeggiInfo.setBackgroundColor(getResources().getColor(R.color.white));

		textViewActionBarTitle = (TextView)findViewById(R.id.textViewActionBarTitle);
		// Fresh params centre the title in the bar each time, replacing whatever the layout
		// declared.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		textViewActionBarTitle.setLayoutParams(layoutParams);
		textViewActionBarTitle.setTextColor(getResources().getColor(R.color.black));
		textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewActionBarTitle.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);

		switch (indice_visualizzazione_pager) {
		// Scrolled titles longer than 20 characters are cut to their first 19 plus "...". A
		// 25-character name becomes 22 characters, while a name of exactly 20 stays whole. The
		// same rule applies in every case below.
		case 1:
			//Pagina Percorso
			if(stateScrolled)
				textViewActionBarTitle.setText(dettaglio_percorso.nome.length() > 20 ? dettaglio_percorso.nome.substring(0, 19).toUpperCase()+"..." : dettaglio_percorso.nome.toUpperCase());
			else
				textViewActionBarTitle.setText(getResources().getString(R.string.info_percorso));
			break;
		case 2:
			//Pagina Serra
			if(stateScrolled)
				textViewActionBarTitle.setText(dettaglio_categoria.nome.length() > 20 ? dettaglio_categoria.nome.substring(0, 19).toUpperCase()+"..." : dettaglio_categoria.nome.toUpperCase());
			else
				textViewActionBarTitle.setText(getResources().getString(R.string.info_serra));
			break;
		case 3:
			//Pagina Tappa
			if(stateScrolled)
				textViewActionBarTitle.setText(dettaglio_tappa.nome.length() > 20 ? dettaglio_tappa.nome.substring(0, 19).toUpperCase()+"..." : dettaglio_tappa.nome.toUpperCase());
			else
				textViewActionBarTitle.setText(getResources().getString(R.string.info_tappa));
			break;
		default:
			//Pagina Area
			if(stateScrolled)
				textViewActionBarTitle.setText(dettaglio_area.nome.length() > 20 ? dettaglio_area.nome.substring(0, 19).toUpperCase()+"..." : dettaglio_area.nome.toUpperCase());
			else
				textViewActionBarTitle.setText(getResources().getString(R.string.info_area));
			break;
		}

		// The close icon simply finishes the activity.
		ImageView imageViewChiudi = (ImageView)findViewById(R.id.actionBarChiudiLeggiInfo);
		imageViewChiudi.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setScrollViewElements(){
		TextView textViewNome = (TextView)findViewById(R.id.textViewNome);
		textViewNome.setTextColor(getResources().getColor(R.color.green_testi_ricerca));
		textViewNome.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewNome.setTextSize(OrtoBotanicoApplication.mTestoNomePercorso);

		TextView textViewDescrizione = (TextView)findViewById(R.id.textViewDescrizione);
		textViewDescrizione.setTextColor(getResources().getColor(R.color.grigio_testo_edit_text));
		textViewDescrizione.setTextSize(OrtoBotanicoApplication.mLittleSmallTextSize);
		textViewDescrizione.setTypeface(OrtoBotanicoApplication.arial);

		ImageView imageViewImmagine = (ImageView)findViewById(R.id.immagine);
		OrtoBotanicoApplication.getProfiloTypeFromPrefs(LeggiInfoActivity.this);

		// Each case fills name and description, then the gallery and main image. Only the stop
		// case adds slots, and only the area case hides whole sections when they are empty.
		switch (indice_visualizzazione_pager) {
		case 1:
			//Pagina Percorso
			textViewNome.setText(dettaglio_percorso.nome.toUpperCase());
			// The description is HTML; LinkMovementMethod makes its links clickable.
			textViewDescrizione.setText(Html.fromHtml(dettaglio_percorso.descrizione));
			textViewDescrizione.setMovementMethod(LinkMovementMethod.getInstance());
			addFotogallery(dettaglio_percorso.immagini);
			final GifImageView gifPianta1 = (GifImageView)findViewById(R.id.gifPianta1);
			gifPianta1.setVisibility(View.GONE);
			gifPianta1.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen-pixelMargin;
			// The literal string "null" marks a missing image, so the JSON null seems to arrive as
			// text. Any other value, including an empty string, is treated as a URL.
			if(!dettaglio_percorso.immagine_principale.equals("null")){
				// Any URL containing ".gif" anywhere goes to the animated view. Everything else is
				// fetched as a drawable scaled to the same width.
				if(dettaglio_percorso.immagine_principale.contains(".gif")){
					gifPianta1.setVisibility(View.VISIBLE);
					// INVISIBLE, unlike GONE, keeps the static image's space in the layout while
					// the GIF is shown.
					imageViewImmagine.setVisibility(View.INVISIBLE);
					new GifDataDownloader() {
						@Override
						protected void onPostExecute(byte[] bytes) {
							gifPianta1.setBytes(bytes);
							// The height follows the GIF's aspect ratio at the fixed width. For
							// example, a 400x300 GIF at width 990 gives ratio 0.75 and height 742,
							// the int cast dropping the .5.
							float ratio = (float)gifPianta1.getGifHeight()/(float)gifPianta1.getGifWidth();
							gifPianta1.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen-pixelMargin;
							gifPianta1.getLayoutParams().height = (int)(gifPianta1.getLayoutParams().width*ratio);
							gifPianta1.startAnimation();
						}
					}.execute(dettaglio_percorso.immagine_principale);
				}else{
					dMan.fetchDrawableOnThread(dettaglio_percorso.immagine_principale, imageViewImmagine, OrtoBotanicoApplication.mWidthScreen-pixelMargin);
				}
			}else{
				imageViewImmagine.setVisibility(View.GONE);	
			}
			break;
		case 2:
			//Pagina Serra
			textViewNome.setText(dettaglio_categoria.nome.toUpperCase());
			textViewDescrizione.setText(Html.fromHtml(dettaglio_categoria.descrizione));
			textViewDescrizione.setMovementMethod(LinkMovementMethod.getInstance());
			addFotogallery(dettaglio_categoria.immagini);
			final GifImageView gifPianta = (GifImageView)findViewById(R.id.gifPianta1);
			gifPianta.setVisibility(View.GONE);
			gifPianta.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen-pixelMargin;
			if(!dettaglio_categoria.immagine_principale.equals("null")){
				if(dettaglio_categoria.immagine_principale.contains(".gif")){
					gifPianta.setVisibility(View.VISIBLE);
					imageViewImmagine.setVisibility(View.INVISIBLE);
					new GifDataDownloader() {
						@Override
						protected void onPostExecute(byte[] bytes) {
							gifPianta.setBytes(bytes);
							float ratio = (float)gifPianta.getGifHeight()/(float)gifPianta.getGifWidth();
							gifPianta.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen-pixelMargin;
							gifPianta.getLayoutParams().height = (int)(gifPianta.getLayoutParams().width*ratio);
							gifPianta.startAnimation();
						}
					}.execute(dettaglio_categoria.immagine_principale);
				}else{
					dMan.fetchDrawableOnThread(dettaglio_categoria.immagine_principale, imageViewImmagine, OrtoBotanicoApplication.mWidthScreen-pixelMargin);
				}
			}else{
				imageViewImmagine.setVisibility(View.GONE);	
			}
			break;
		case 3:
			//Pagina Tappa
			textViewNome.setText(dettaglio_tappa.nome.toUpperCase());
			textViewDescrizione.setText(Html.fromHtml(dettaglio_tappa.descrizione));
			textViewDescrizione.setMovementMethod(LinkMovementMethod.getInstance());
			addFotogallery(dettaglio_tappa.immagini);
			final GifImageView gifPianta2 = (GifImageView)findViewById(R.id.gifPianta1);
			gifPianta2.setVisibility(View.GONE);
			gifPianta2.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen-pixelMargin;
			if(!dettaglio_tappa.immagine_principale.equals("null")){
				if(dettaglio_tappa.immagine_principale.contains(".gif")){
					gifPianta2.setVisibility(View.VISIBLE);
					imageViewImmagine.setVisibility(View.INVISIBLE);
					new GifDataDownloader() {
						@Override
						protected void onPostExecute(byte[] bytes) {
							gifPianta2.setBytes(bytes);
							float ratio = (float)gifPianta2.getGifHeight()/(float)gifPianta2.getGifWidth();
							gifPianta2.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen-pixelMargin;
							gifPianta2.getLayoutParams().height = (int)(gifPianta2.getLayoutParams().width*ratio);
							gifPianta2.startAnimation();
						}
					}.execute(dettaglio_tappa.immagine_principale);
				}else{
					dMan.fetchDrawableOnThread(dettaglio_tappa.immagine_principale, imageViewImmagine, OrtoBotanicoApplication.mWidthScreen-pixelMargin);
				}
			}else{
				imageViewImmagine.setVisibility(View.GONE);	
			}

			// Stops with no slots hide the slot container; otherwise addSlotsTappa inflates one
			// block per slot.
			LinearLayout layoutSlots = (LinearLayout)findViewById(R.id.layoutSlots);
			if(dettaglio_tappa.slot.size() == 0){
				layoutSlots.setVisibility(View.GONE);
			}else{
				addSlotsTappa(dettaglio_tappa.slot);
			}
			break;
		default:
			//Pagina Area
			textViewNome.setText(dettaglio_area.nome.toUpperCase());
			textViewDescrizione.setText(Html.fromHtml(dettaglio_area.descrizione));
			textViewDescrizione.setMovementMethod(LinkMovementMethod.getInstance());
			LinearLayout layoutFoto = (LinearLayout)findViewById(R.id.layoutIntoHorizontalScrollFoto);
			// Unlike the other cases, areas hide the gallery strip when the image list is empty.
			if(dettaglio_area.immagini.size() == 0){
				layoutFoto.setVisibility(View.GONE);
			}else{
				addFotogallery(dettaglio_area.immagini); 
			}
			RelativeLayout layoutImmagine = (RelativeLayout)findViewById(R.id.layoutImmagine);
			final GifImageView gifPianta3 = (GifImageView)findViewById(R.id.gifPianta1);
			gifPianta3.setVisibility(View.GONE);
			gifPianta3.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen-pixelMargin;
			if(!dettaglio_area.immagine_principale.equals("null")){
				if(dettaglio_area.immagine_principale.contains(".gif")){
					gifPianta3.setVisibility(View.VISIBLE);
					imageViewImmagine.setVisibility(View.INVISIBLE);
					new GifDataDownloader() {
						@Override
						protected void onPostExecute(byte[] bytes) {
							gifPianta3.setBytes(bytes);
							float ratio = (float)gifPianta3.getGifHeight()/(float)gifPianta3.getGifWidth();
							gifPianta3.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen-pixelMargin;
							gifPianta3.getLayoutParams().height = (int)(gifPianta3.getLayoutParams().width*ratio);
							gifPianta3.startAnimation();
						}
					}.execute(dettaglio_area.immagine_principale);
				}else{
					dMan.fetchDrawableOnThread(dettaglio_area.immagine_principale, imageViewImmagine, OrtoBotanicoApplication.mWidthScreen-pixelMargin);
				}
			}else{
				// For areas a missing main image hides the whole image container, not just the
				// ImageView as in the other cases.
				layoutImmagine.setVisibility(View.GONE);	
			}
			break;
		}
	}

	/**
	 * Appends one view per image without clearing earlier ones, so a second call would duplicate
	 * the gallery. Each tap opens ZoomGalleryActivity with the whole list, including entries
	 * hidden for a "null" URL, at the tapped image.
	 */
	private void addFotogallery(final ArrayList<Immagine> immagini){
		LinearLayout layoutIntoHorizontalScrollFoto = (LinearLayout)findViewById(R.id.layoutIntoHorizontalScrollFoto);
		LayoutInflater inflater = (LayoutInflater)getSystemService("layout_inflater");
		for(int i=0; i<immagini.size(); i++){
			Immagine immagine = immagini.get(i);
			// The loop index is copied into a final local so each click listener opens the gallery
			// at its own image.
			final int position = i;
			View itemview = inflater.inflate(R.layout.form_foto, null);
			layoutIntoHorizontalScrollFoto.addView(itemview);
			final GifImageView imageViewFotoScroll = (GifImageView)itemview.findViewById(R.id.imageViewFotoScroll);
			imageViewFotoScroll.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen-pixelMargin;
			// Gallery items use the same "null" and ".gif" rules as the main image.
			if(!immagine.url.equals("null")){
				if(immagine.url.contains(".gif")){
					new GifDataDownloader() {
						@Override
						protected void onPostExecute(byte[] bytes) {
							imageViewFotoScroll.setBytes(bytes);
							float ratio = (float)imageViewFotoScroll.getGifHeight()/(float)imageViewFotoScroll.getGifWidth();
							imageViewFotoScroll.getLayoutParams().width = OrtoBotanicoApplication.mWidthScreen-pixelMargin;
							imageViewFotoScroll.getLayoutParams().height = (int)(imageViewFotoScroll.getLayoutParams().width*ratio);
							imageViewFotoScroll.startAnimation();
						}
					}.execute(immagine.url);
				}else{
					dMan.fetchDrawableOnThread(immagine.url, imageViewFotoScroll, OrtoBotanicoApplication.mWidthScreen-pixelMargin);	
				}
			}else{
				imageViewFotoScroll.setVisibility(View.GONE);
			}
			
			// The listener is attached even to items hidden for a "null" URL; a GONE view cannot
			// be tapped, so it never fires for them.
			imageViewFotoScroll.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(LeggiInfoActivity.this, ZoomGalleryActivity.class);
					intent.putExtra("ARRAY_IMMAGINI", immagini);
					intent.putExtra(ZoomGalleryActivity.POSITION, position);
					startActivity(intent);
				}
			});
		}	
	}

	private void addSlotsTappa(ArrayList<Slot> slot){
		LinearLayout layoutSlots = (LinearLayout)findViewById(R.id.layoutSlots);
		LayoutInflater inflater = (LayoutInflater)getSystemService("layout_inflater");
		// Rebuilt on each call, so the accordion only knows the slots added by the latest call.
		slot_views = new ArrayList<View>();
		OrtoBotanicoApplication.getProfiloTypeFromPrefs(LeggiInfoActivity.this);
		for(int i=0; i<slot.size(); i++){
			Slot slotItem = slot.get(i);
			final View itemview = inflater.inflate(R.layout.form_slot, null);
			// A single slot keeps the layout's own background. With several, the first gets the
			// full border and later ones the border without a bottom edge.
			if(slot.size() != 1){
				if(i>0)
					itemview.setBackgroundResource(R.drawable.border_slots_nobottom);
				else
					itemview.setBackgroundResource(R.drawable.border_slots);
			}
			layoutSlots.addView(itemview);

			TextView titoloSlot = (TextView)itemview.findViewById(R.id.titolo_slot);
			titoloSlot.setTextSize(OrtoBotanicoApplication.mBigTextSize);
			titoloSlot.setTextColor(getResources().getColor(R.color.black_nome_profilo));
			titoloSlot.setText(slotItem.titolo);
			// The title row height is 10% of the screen height in pixels; for example, a 1920px
			// screen gives 192px, and integer division drops any remainder.
			titoloSlot.getLayoutParams().height = (OrtoBotanicoApplication.mHeightScreen*10)/100;

			TextView descrizioneSlot = (TextView)itemview.findViewById(R.id.descrizione_slot);
			descrizioneSlot.setTextSize(OrtoBotanicoApplication.mLittleSmallTextSize);
			descrizioneSlot.setTextColor(getResources().getColor(R.color.grigio_testo_edit_text));
			descrizioneSlot.setText(Html.fromHtml(slotItem.descrizione));

			LinearLayout layoutIntoHorizontalScrollFotoSlot = (LinearLayout)itemview.findViewById(R.id.layoutIntoHorizontalScrollFotoSlot);
			addFotoSlot(layoutIntoHorizontalScrollFotoSlot, slotItem.immagini);
			// Added before the listener is set, so every slot is in the list by the time a user
			// can tap a header.
			slot_views.add(itemview);
			RelativeLayout layoutIntestazioneSlot = (RelativeLayout)itemview.findViewById(R.id.layoutIntestazioneSlot);
			layoutIntestazioneSlot.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					LinearLayout layoutInfoSlot = (LinearLayout)itemview.findViewById(R.id.layoutInfoSlot);
					ImageView frecciaSlot = (ImageView)itemview.findViewById(R.id.frecciaSlot);

					// Tapping an open slot just closes it. Tapping a closed one first collapses
					// all slots and resets their arrows, then opens this one, so after that tap it
					// is the only open slot.
					if(layoutInfoSlot.getVisibility() == View.VISIBLE){
						layoutInfoSlot.setVisibility(View.GONE);
						frecciaSlot.setImageResource(R.drawable.freccia_slot_down);
					}else{
						for(View vv : slot_views){
							LinearLayout layoutInfoSlotIntoTutti = (LinearLayout)vv.findViewById(R.id.layoutInfoSlot);
							ImageView frecciaSlotIntoTutti = (ImageView)vv.findViewById(R.id.frecciaSlot);

							layoutInfoSlotIntoTutti.setVisibility(View.GONE);
							frecciaSlotIntoTutti.setImageResource(R.drawable.freccia_slot_down);
						}
						layoutInfoSlot.setVisibility(View.VISIBLE);
						frecciaSlot.setImageResource(R.drawable.freccia_slot_up);
					}						
				}
			});	
		}
	}

	/**
	 * Fills a slot's photo strip; unlike addFotogallery it treats GIF URLs as plain drawables,
	 * keeps the layout's width and adds no click to open the zoom gallery.
	 */
	private void addFotoSlot(LinearLayout layoutIntoHorizontalScrollFotoSlot, ArrayList<Immagine> immagini){
		LayoutInflater inflater = (LayoutInflater)this.getSystemService("layout_inflater");
		for(int i=0; i<immagini.size(); i++){
			View itemview = inflater.inflate(R.layout.form_foto, null);
			layoutIntoHorizontalScrollFotoSlot.addView(itemview);
			ImageView imageViewFotoScroll = (ImageView)itemview.findViewById(R.id.imageViewFotoScroll);
			// A "null" URL hides that photo's view, while the inflated item stays in the strip.
			if(!immagini.get(i).url.equals("null")){
				dMan.fetchDrawableOnThread(immagini.get(i).url, imageViewFotoScroll, OrtoBotanicoApplication.mWidthScreen-pixelMargin);
			}else{
				imageViewFotoScroll.setVisibility(View.GONE);
			}
		}	
	}
}
