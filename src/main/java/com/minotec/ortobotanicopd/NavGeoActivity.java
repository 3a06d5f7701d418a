/*
 * Shows a world map with one numbered pin for each region that has plants, plus a custom title bar
 * with search and back buttons. onCreate applies the app language and builds the bar. The map can
 * only be sized once the view has been measured, so the first onWindowFocusChanged scales the map
 * image from its height and then calls setMappa. setMappa counts each region's plants from the
 * local database and places pins at the region's map coordinates scaled to the image size. Tapping
 * a pin calls renderInfoWindow, which replaces any earlier popup with one above the pin that opens
 * RegionePianteActivity for that region's plants.
 */
package com.minotec.ortobotanicopd;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.MareAtLog;
import com.minotec.ortobotanicopd.utilities.Pianta;
import com.minotec.ortobotanicopd.utilities.Regione;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.TassonomiaWSModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class NavGeoActivity extends FragmentActivity {

	/**
	 * Guards the one-time map sizing and pin placement; it is cleared after the first focus
	 * change, so later focus changes do not add duplicate pins.
	 */
	boolean isFirstTime = true;
	
	private ImageView imageViewSfondo, imageViewLoader;
	public RelativeLayout fakeActionBarNavGeo;
	public TextView textViewActionBarTitle;
	
	/**
	 * Set in onWindowFocusChanged and read by setMappa to turn the regions' map coordinates into
	 * pixels.
	 */
	private int imageHeight;
	private int imageWidth;
	
	private View oldOpenedView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_nav_geo);

		Resources resources = this.getResources();
		DisplayMetrics displayMetrics = resources.getDisplayMetrics();
		Configuration configuration = resources.getConfiguration();
		configuration.locale = new Locale(
				OrtoBotanicoApplication.currentLanguage);
		resources.updateConfiguration(configuration, displayMetrics);
		
		setFakeActionBarNavGeo();
		
		imageViewSfondo = (ImageView)findViewById(R.id.imageViewSfondo);
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// la mappa viene dimensionata e popolata solo la prima volta
		if(isFirstTime) {
			
			imageViewSfondo.setImageResource(R.drawable.world_map);
			
			// By the time the window first gains focus the image has been laid out, so getHeight
			// gives its real height. The width is derived from it, for example a height of 800
			// gives (int)(800 * 1.83125) = 1465.
			imageHeight = imageViewSfondo.getHeight();
			imageWidth = (int)(imageHeight * 1.83125d);
			imageViewSfondo.getLayoutParams().width = imageWidth;
			
			RelativeLayout rlToAdjust = (RelativeLayout)imageViewSfondo.getParent();
			
			// The parent of the image is widened to match, and a layout is requested on the
			// grandparent so the new widths take effect.
			rlToAdjust.getLayoutParams().width = imageWidth;
			
			rlToAdjust.getParent().requestLayout();
			
			MareAtLog.i("IMAGE SIZE", imageWidth + " - " + imageHeight);
			
			setMappa();
		}
		isFirstTime = false;
		
	}
	
	private void setMappa() {
		// Uses the taxonomy held in memory, falling back to the copy stored in preferences.
		TassonomiaWSModel tassonomia = (OrtoBotanicoApplication.tassonomia != null) ? OrtoBotanicoApplication.tassonomia : 
			OrtoBotanicoApplication.getTassonomiaObjFromPrefs(this);
		
		// Width of the popup's side frame, 2% of screen width (for example 1080 gives 21), passed
		// through to renderInfoWindow on each tap.
		int larghezza_frames_verdi = (OrtoBotanicoApplication.mWidthScreen * 2) / 100;
		
		ArrayList<Pianta> piante = OrtoBotanicoApplication.dbLocaleManager.getPiante();
		
		ViewGroup layoutPins = (ViewGroup) findViewById(R.id.layoutPins);
		
		for(final Regione regione : tassonomia.regioni) {
			List<String> plist;
			String listRegionePiante = "";
			
			int contatore_piante = 0;
			
			// Finds the plants whose comma-separated region list contains this region's nid
			// exactly (whole-entry match, not substring), and collects their nids. For example
			// plants 5 and 9 give "5,9," and a count of 2; the trailing comma is removed next.
			for(Pianta pianta : piante) {
				plist = Arrays.asList(pianta.regioniString.split(","));
				
				if(plist.contains(regione.nid)){
					listRegionePiante += pianta.nid + ",";
							contatore_piante++;
				}
			}
			if(listRegionePiante.length() > 0) {
				listRegionePiante = listRegionePiante.substring(0, listRegionePiante.length() - 1);
			}
			
			// Regions with no plants get no pin.
			if(contatore_piante > 0) {
				Button view = new Button(this);
				view.setBackgroundResource(R.drawable.shape_circle_large);
				view.setTypeface(OrtoBotanicoApplication.cuprum_bold);
				view.setTextColor(Color.BLACK);
				view.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
				view.setText("" + contatore_piante);
				
				RelativeLayout.LayoutParams params; 
				
				try {
					// The region nid becomes the button id. If the nid or either map coordinate
					// does not parse as a number, the catch below skips this region's pin
					// silently.
					view.setId(Integer.valueOf(regione.nid));
					
					// The coordinates are multiplied by the image size, so they are treated as
					// fractions of it. For example mappaX 0.5 with a width of 1465 gives x 732.5,
					// later truncated to 732 for the margin.
					double posizione_x = Double.valueOf(regione.mappaX);
					posizione_x *= imageWidth; // larghezza dell'immagine sfondo
							
					double posizione_y = Double.valueOf(regione.mappaY);
					posizione_y *= imageHeight; // altezza dell'immagine sfondo
					
					MareAtLog.i("POSIZIONE SU MAPPA", Double.valueOf(regione.mappaX) + " - " + imageWidth);
					
					MareAtLog.i("POSIZIONE SU MAPPA", Double.valueOf(regione.mappaX) + " - " + Double.valueOf(regione.mappaY));
					
					int larghezza_circle;
					
					// Regions with more than 100 plants get a larger circle: 10% of screen height
					// instead of 8%, for example 192 or 153 pixels on a 1920-pixel screen.
					if(contatore_piante > 100)
						larghezza_circle = (OrtoBotanicoApplication.mHeightScreen * 10) / 100;
					else
						larghezza_circle = (OrtoBotanicoApplication.mHeightScreen * 8) / 100;
					
					params = new RelativeLayout.LayoutParams(larghezza_circle, larghezza_circle);
					params.setMargins((int)posizione_x, (int)posizione_y, 0, 0);
					
					
					// Final copies are needed because the click listener captures them.
					final String listRegionePianteF = listRegionePiante;
					final double posizione_xF = posizione_x;
					final double posizione_yF = posizione_y;
					final int larghezza_circleF = larghezza_circle;
					
					view.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							renderInfoWindow(larghezza_frames_verdi, regione, posizione_xF, larghezza_circleF, (int)posizione_yF, listRegionePianteF);
						}
					});
					
					layoutPins.addView(view, params);
				} catch (Exception e) {}
				
			}
			
		}
	}

	private void renderInfoWindow(int larghezza_frames_verdi, final Regione regione, double posizione_x, int larghezza_circle, final int posizione_y, final String listRegionePianteF) {
		ViewGroup viewGroup = (ViewGroup)findViewById(R.id.layoutInfoWindow);
		LayoutInflater anchor = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Clears any popup from an earlier tap, so at most one is shown.
		viewGroup.removeAllViews();
		
		int height_linear = (OrtoBotanicoApplication.mHeightScreen * 13) / 100;
		
		View view = anchor.inflate(R.layout.nav_geo_item, null);
		FrameLayout frameLayout1 = (FrameLayout) view.findViewById(R.id.frameLayout1);
		RelativeLayout relativeContainer = (RelativeLayout)view.findViewById(R.id.relativeContainer);
		relativeContainer.getLayoutParams().height = height_linear;
		frameLayout1.getLayoutParams().width = larghezza_frames_verdi;
		frameLayout1.getLayoutParams().height = height_linear;
		
		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textView1.setTextColor(Color.BLACK);
		textView1.setTextSize(OrtoBotanicoApplication.mVeryBigTextSize);
		textView1.setText(regione.nome);
		
		int percentualeInfoWindow = 80;
		// The popup is 80% of screen width and 16% of screen height (3% plus 13%). On a 1080x1920
		// screen that gives width 864 and height_linear 249, with a top part of 57 making the
		// height 306.
		int width = (OrtoBotanicoApplication.mWidthScreen * percentualeInfoWindow) / 100;
		int percentualeMoltiplicatore = 3;
		int margine_top = (OrtoBotanicoApplication.mHeightScreen * percentualeMoltiplicatore)/100;
		int height = margine_top + height_linear;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		
		int half_larghezza_circle = larghezza_circle / 2;

		// Centres the popup horizontally over the pin and places it above the pin. For example,
		// with pin x 732, circle 153 (half 76) and width 864, the left margin is 732 + 76 - 432 =
		// 376. The top is pin y minus 249 minus 76.
		params.setMargins((int)(posizione_x + half_larghezza_circle - (width / 2)), posizione_y - height_linear - half_larghezza_circle, 0, 0);
		
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NavGeoActivity.this, RegionePianteActivity.class);
				// Tappa carries the region name and its comma-separated plant nids to
				// RegionePianteActivity.
				Tappa tappa = new Tappa();
				tappa.nome = regione.nome;
				tappa.pianteString = listRegionePianteF;
				intent.putExtra("REGIONE", tappa); 
				startActivity(intent);
			}
		});
		
		viewGroup.addView(view, params);
		
		if(viewGroup.getVisibility() != View.VISIBLE) {
			viewGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Builds the custom title bar: fixed height, green background, centred white title, a search
	 * button and a back button that finishes the activity.
	 */
	private void setFakeActionBarNavGeo() {
				
		fakeActionBarNavGeo = (RelativeLayout) findViewById(R.id.fakeActionBarNavGeo);
		LayoutParams layoutParams = fakeActionBarNavGeo
				.getLayoutParams();
		layoutParams.height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
		
		fakeActionBarNavGeo.setBackgroundColor(getResources()
				.getColor(R.color.green_giardino_orto));
		
		textViewActionBarTitle = (TextView) findViewById(R.id.textViewActionBarTitle);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		textViewActionBarTitle.setLayoutParams(params);
		textViewActionBarTitle.setTextColor(getResources().getColor(R.color.white)); 
		textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewActionBarTitle.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
		textViewActionBarTitle.setText(getResources().getString(R.string.nav_geo_title));
		
		((ImageView)findViewById(R.id.actionBarCerca)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchFragment.Companion.show(NavGeoActivity.this);
			}
		});
		
		((ImageView)findViewById(R.id.actionBarReturnToMenu)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Records a "MAPPA" screen view each time the activity resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	    //get tracker
		Tracker t = ((OrtoBotanicoApplication) this.getApplication()).getTracker(
                OrtoBotanicoApplication.TrackerName.APP_TRACKER);
		t.setScreenName("MAPPA");
    	t.send(new HitBuilders.AppViewBuilder().build());
	}
}
