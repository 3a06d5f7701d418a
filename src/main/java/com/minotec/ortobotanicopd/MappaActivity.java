/*
 * Shows a map image under a custom title bar for either a route (Percorso) or a category
 * (Categoria), passed as the Serializable extra OGGETTO and chosen by the extra
 * INDICE_VISUALIZZAZIONE_PAGER (1 or 2). The map URL comes from the route itself, or in category
 * mode from OrtoBotanicoApplication.percorso_selected, and is loaded through the shared image
 * fetcher after its cache is attached to this activity. In route mode, one pin per category of the
 * route is laid over the map. The search icon opens SearchFragment and the back icon finishes the
 * activity.
 */
package com.minotec.ortobotanicopd;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.Categoria;
import com.minotec.ortobotanicopd.utilities.MareAtLog;
import com.minotec.ortobotanicopd.utilities.Percorso;

import java.util.ArrayList;

public class MappaActivity extends FragmentActivity {

	public RelativeLayout fakeActionBarMappa;
	public TextView textViewActionBarTitle;
	
	/**
	 * Mode read from the intent: 1 is a route, 2 is a category, and any other value leaves both
	 * objects null.
	 */
	private int indice_visualizzazione_pager;
	public Percorso percorso;
	public Categoria categoria;
	public boolean is_percorso;
	public final static String OGGETTO = "OGGETTO";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mappa);
		
		// getExtras() must be non-null. A missing key reads as 0, which takes the default branch:
		// is_percorso stays false, the map comes from percorso_selected and the title text is left
		// unset.
		indice_visualizzazione_pager = getIntent().getExtras().getInt(
				"INDICE_VISUALIZZAZIONE_PAGER");
		switch (indice_visualizzazione_pager) {
		case 1:
			percorso = (Percorso) getIntent().getExtras().getSerializable(
					OGGETTO);
			is_percorso = true;
			categoria = null;
			break;
		case 2:
			categoria = (Categoria) getIntent().getExtras().getSerializable(
					OGGETTO);
			is_percorso = false;
			percorso = null;
			break;
			
		default:
		}
		
		// Add Image Cache to Fragment
		OrtoBotanicoApplication.mImageFetcher.addImageCache(getSupportFragmentManager(), 
				OrtoBotanicoApplication.cacheParams);
		
		setMappa();
		setFakeActionBarMappa();
	}
	
	private void setMappa() {
		ImageView imageViewMappa = (ImageView) findViewById(R.id.imageViewMappa);
		
		String urlMappa;
		if (is_percorso) {
			urlMappa = percorso.mappa;
		} 
		else {
			urlMappa = OrtoBotanicoApplication.percorso_selected.mappa;
		}
		OrtoBotanicoApplication.mImageFetcher.loadImage(urlMappa, imageViewMappa, 
				imageViewMappa.getLayoutParams().width, imageViewMappa.getLayoutParams().height);
		
		// Pins are drawn only in route mode, because they need percorso.
		if (is_percorso) {
			showPinSerreOfPercorso();
		}
	}

	private void setFakeActionBarMappa() {
		fakeActionBarMappa = (RelativeLayout) findViewById(R.id.fakeActionBarMappa);
		ViewGroup.LayoutParams fakeLayoutParams = fakeActionBarMappa.getLayoutParams();
		// The bar height is fixed to the shared constant and set on the existing params in place.
		fakeLayoutParams.height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
		fakeActionBarMappa.setBackgroundColor(getResources().getColor(R.color.green_giardino_orto));
		
		textViewActionBarTitle = (TextView) findViewById(R.id.textViewActionBarTitle);
		RelativeLayout.LayoutParams layoutParams_TextViewActionBarTitle = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams_TextViewActionBarTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		textViewActionBarTitle.setLayoutParams(layoutParams_TextViewActionBarTitle);
		textViewActionBarTitle.setTextColor(getResources().getColor(R.color.white));
		textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewActionBarTitle.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
		switch (indice_visualizzazione_pager) {
		case 1:
			textViewActionBarTitle.setText(getResources().getString(R.string.mappa_percorso));
			break;
		case 2:
			textViewActionBarTitle.setText(getResources().getString(R.string.mappa_serra));
			break;
			
		default:
		}
		
		ImageView actionBarCerca = (ImageView) findViewById(R.id.actionBarCerca);
		actionBarCerca.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				SearchFragment.Companion.show(MappaActivity.this);
			}
		});
		
		ImageView actionBarReturnLista = (ImageView) findViewById(R.id.actionBarReturnLista);
		actionBarReturnLista.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	private void showPinSerreOfPercorso() {
		ViewGroup layoutPins = (ViewGroup) findViewById(R.id.layoutPins);
		ImageView imageViewMappa = (ImageView) findViewById(R.id.imageViewMappa);
		RelativeLayout layoutContainerMappaPins = (RelativeLayout) findViewById(R.id.layoutContainerMappaPins);
		
		// dimensioni di riferimento della mappa
		int mMapWidth = 480;
		int mMapHeight = 800;
		
		MareAtLog.i("DIMENSIONI", "w " + mMapWidth + " - h " + mMapHeight);
		
		ArrayList<Categoria> categorieOfPercorso = OrtoBotanicoApplication.getCategorieByPercorso(this, percorso);
		MareAtLog.i("NUMERO CATEGORIE PERCORSO", "# " + categorieOfPercorso.size() + " #");
		for (int i = 0; i < categorieOfPercorso.size(); i++) {
			Categoria categoria = categorieOfPercorso.get(i);
			ImageView serraPin = new ImageView(this);
			serraPin.setImageResource(R.drawable.ic_launcher);
			
			// le coordinate della serra sono frazioni delle dimensioni della mappa
			double x = (double) mMapWidth * Double.parseDouble(categoria.mappaX);
			double y = (float) mMapHeight * Double.parseDouble(categoria.mappaY);
			
			int width = 50;
			int height = 50;
			
			// Each pin is 50x50 px, and its top-left corner sits on the computed point.
			RelativeLayout.LayoutParams layoutParamsFrameLayout = new RelativeLayout.LayoutParams(width, height);
			layoutParamsFrameLayout.setMargins((int) x, (int) y, 0, 0);
			layoutPins.addView(serraPin, layoutParamsFrameLayout);
		}
	}
}
