/*
 * Shows a single stop, passed in the intent, inside a TappaFragment under a custom action bar with
 * search, back and home buttons. onCreate forces the app language and reads the stop and
 * path-colour extras. It then builds the action bar, then the fragment. Last, it registers the
 * shared image cache with this activity's fragment manager.
 */
package com.minotec.ortobotanicopd;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.fragment.TappaFragment;
import com.minotec.ortobotanicopd.search.SearchFragment;
import com.minotec.ortobotanicopd.utilities.Tappa;
import com.minotec.ortobotanicopd.utilities.Utilities;

import java.util.Locale;

public class RegionePianteActivity extends FragmentActivity {

	/**
	 * Intent extra keys: REGIONE carries the serializable Tappa to show and COLORE_PERCORSO a
	 * colour string.
	 */
	public static final String REGIONE = "REGIONE";
	public static final String COLORE_PERCORSO = "COLORE_PERCORSO";
	
	private Tappa tappa;
	
	public RelativeLayout fakeActionBarTappa;
	public TextView textViewActionBarTitle;
	ImageView actionBarBack, actionBarReturnToHome;
	private FrameLayout frameTappa;
	
	private String colore_percorso = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regione_piante);
		
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.locale = new Locale(OrtoBotanicoApplication.currentLanguage);
		res.updateConfiguration(conf, dm);
		
		tappa = (Tappa) getIntent().getExtras().getSerializable(REGIONE);
		colore_percorso = getIntent().getExtras().getString(COLORE_PERCORSO);
		
		Utilities.setSfondoByStagione((ImageView)findViewById(R.id.imageViewSfondo));
		
		// ACTION BAR
		
		setFakeActionBarTappa();
		
		// TAPPA CONTENT
		
		setFrameTappa();
		
		// Attaches the app-wide image fetcher's cache through this activity's fragment manager,
		// using the shared cacheParams.
		OrtoBotanicoApplication.mImageFetcher.addImageCache(getSupportFragmentManager(), OrtoBotanicoApplication.cacheParams);
		
	}

	private void setFrameTappa() {
		
		Bundle bundle = new Bundle();
		// The stop goes under TAPPA, along with the flags INTO_PAGER=false and REGIONE_PIANTE=true
		// as fragment arguments.
		bundle.putSerializable("TAPPA", tappa);
		bundle.putBoolean("INTO_PAGER", false);
		bundle.putBoolean("REGIONE_PIANTE", true);
		TappaFragment fragment = new TappaFragment();
		fragment.setArguments(bundle);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// replace rather than add, so if onCreate runs again the fragment in frameTappa is swapped
		// instead of a second one being stacked on it.
		transaction.replace(R.id.frameTappa, fragment);
		transaction.commit();
		
	}

	private void setFakeActionBarTappa() {
		
		fakeActionBarTappa = (RelativeLayout)findViewById(R.id.fakeActionBarTappa);
		// A fixed height from ALTEZZA_FAKE_ACTION_BAR, unlike the screen-percentage sizes used
		// elsewhere.
		fakeActionBarTappa.getLayoutParams().height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
		fakeActionBarTappa.setBackgroundColor(getResources().getColor(R.color.green_giardino_orto));

		textViewActionBarTitle = (TextView)findViewById(R.id.textViewActionBarTitle);
		// New WRAP_CONTENT params replace the layout's own, so the title sits centred in the bar.
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsTitle.addRule(RelativeLayout.CENTER_IN_PARENT);
		textViewActionBarTitle.setLayoutParams(paramsTitle);
		textViewActionBarTitle.setTextColor(getResources().getColor(R.color.white));
		textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewActionBarTitle.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);

		textViewActionBarTitle.setText(getResources().getString(R.string.tappa));

		ImageView actionBarSearch = (ImageView) findViewById(R.id.actionBarCerca);
		actionBarSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchFragment.Companion.show(RegionePianteActivity.this);
			}
		});
		
		actionBarBack = (ImageView)findViewById(R.id.actionBarBack);
		actionBarReturnToHome = (ImageView)findViewById(R.id.actionBarReturnToHome);
		
		actionBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs FragmentActivity's default back handling, which pops the fragment back
				// stack or finishes the activity.
				RegionePianteActivity.super.onBackPressed();
			}
		});
		
		actionBarReturnToHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RegionePianteActivity.this, MainActivity.class);
				// CLEAR_TOP closes any activities above an existing MainActivity instead of
				// stacking a new MainActivity on top of this one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
}
