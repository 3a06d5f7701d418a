/*
 * Shows one route stop (Tappa) in a fragment beneath a custom title bar. onCreate applies the app
 * language, then reads the stop, the route colour and a SEARCHMENU flag from the intent extras. It
 * then sets a seasonal background, builds the bar and places a TappaFragment into frameTappa. When
 * SEARCHMENU is true, the search icon is hidden and the back icon shows a close glyph.
 */
package com.minotec.ortobotanicopd;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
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

public class TappaSingolaActivity extends FragmentActivity {

	/**
	 * Extra key for the Serializable stop. It is required, because onCreate casts it directly.
	 */
	public static final String TAPPA = "TAPPA";
	public static final String COLORE_PERCORSO = "COLORE_PERCORSO";
	private FrameLayout frameTappa;
	private Tappa tappa;
	private String colore_percorso = "";
	/* fake action bar */
	public RelativeLayout fakeActionBarTappa;
	public TextView textViewActionBarTitle;
	ImageView actionBarBack;
	ImageView actionBarReturnToHome;
	/* fine fake action bar */
	private boolean menuSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tappa_singola);
		System.out.println("im here");
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		android.content.res.Configuration conf = resources.getConfiguration();
		conf.locale = new Locale(OrtoBotanicoApplication.currentLanguage);
		resources.updateConfiguration(conf, dm);

		// getExtras() returns null when the intent has no extras, so launching this activity
		// without extras fails here.
		tappa = (Tappa) getIntent().getExtras().getSerializable(TAPPA);
		colore_percorso = getIntent().getExtras().getString(COLORE_PERCORSO);
		// If the flag is missing it defaults to false, which keeps the normal search and back
		// icons.
		menuSearch = getIntent().getExtras().getBoolean("SEARCHMENU", false);
		ImageView imageViewSfondo = (ImageView) findViewById(R.id.imageViewSfondo);
		Utilities.setSfondoByStagione(imageViewSfondo);

		setFakeActionBarTappa();

		setFrameTappa();

		// Attaches the shared image fetcher's cache to this activity's fragment manager, so the
		// fragment's image loads can use it.
		OrtoBotanicoApplication.mImageFetcher.addImageCache(
				getSupportFragmentManager(), OrtoBotanicoApplication.cacheParams);

	}

	private void setFrameTappa() {

		Bundle tappaFragmentBundle = new Bundle();
		tappaFragmentBundle.putSerializable("TAPPA", tappa);
		// INTO_PAGER is false because this activity hosts the fragment directly, not inside a
		// ViewPager.
		tappaFragmentBundle.putBoolean("INTO_PAGER", false);
		tappaFragmentBundle.putString("COLORE_PERCORSO",
				colore_percorso);

		TappaFragment tappaFragment = new TappaFragment();
		tappaFragment.setArguments(tappaFragmentBundle);

		FragmentTransaction transaction = getSupportFragmentManager()
				.beginTransaction();
		// replace, rather than add, swaps out any fragment already in frameTappa, so re-running
		// onCreate does not stack two copies.
		transaction.replace(R.id.frameTappa, tappaFragment);
		transaction.commit();
	}

	private void setFakeActionBarTappa() {

		fakeActionBarTappa = (RelativeLayout) findViewById(R.id.fakeActionBarTappa);
		// Setting the height on the existing LayoutParams before the first layout pass gives every
		// screen the same bar height from the application constant.
		fakeActionBarTappa.getLayoutParams().height = OrtoBotanicoApplication.ALTEZZA_FAKE_ACTION_BAR;
		fakeActionBarTappa.setBackgroundColor(getResources().getColor(
				R.color.green_giardino_orto));

		textViewActionBarTitle = (TextView) findViewById(R.id.textViewActionBarTitle);
		RelativeLayout.LayoutParams lpTitleText = new RelativeLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The title's layout params are rebuilt so it sits centred in the bar whatever the XML
		// specified.
		lpTitleText.addRule(RelativeLayout.CENTER_IN_PARENT);
		textViewActionBarTitle.setLayoutParams(lpTitleText);
		textViewActionBarTitle
				.setTextColor(getResources().getColor(R.color.white));
		textViewActionBarTitle.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewActionBarTitle
				.setTextSize(OrtoBotanicoApplication.mVeryUltraBigTextSize);
		textViewActionBarTitle.setText(getResources().getString(R.string.tappa));

		ImageView actionBarCerca = (ImageView) findViewById(R.id.actionBarCerca);
		actionBarCerca.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SearchFragment.Companion.show(TappaSingolaActivity.this);
			}
		});

		actionBarBack = (ImageView) findViewById(R.id.actionBarBack);
		actionBarReturnToHome = (ImageView) findViewById(R.id.actionBarReturnToHome);

		actionBarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Calls the inherited back handling directly, so it behaves like the system back
				// key.
				TappaSingolaActivity.super.onBackPressed();
			}
		});

		actionBarReturnToHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(TappaSingolaActivity.this,
						MainActivity.class);
				// CLEAR_TOP finishes every activity above an existing MainActivity, including this
				// one, and returns to it instead of stacking a new home screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});

		// In search mode, hiding the search icon stops search being opened again from inside a
		// search result.
		if (menuSearch) {
			actionBarCerca.setVisibility(View.INVISIBLE);
			actionBarBack.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_close_white));
		}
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
