/*
 * Shows the splash screen: it applies the app's chosen language to the resources, styles the four
 * title texts, loops a video picked by screen width, and starts a login web-service task that is
 * handed this activity. The static methods share one progress bar. startProgressBar sizes the bar
 * from the taxonomy size in the login model, and updateProgressBar moves it. setMinCountDown opens
 * MainActivity only after ten seconds and after tassonomia_downloaded is true. Because
 * progressBarSplash is assigned in onCreate, the static bar methods work only after onCreate has
 * run.
 */
package com.minotec.ortobotanicopd;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.utilities.LoginWSModel;
import com.minotec.ortobotanicopd.utilities.MareAtLog;
import com.minotec.ortobotanicopd.utilities.WebServices;

import java.util.Locale;

public class SplashActivity extends BaseNormalActivity {

	/**
	 * Shared completion flag that setMinCountDown reads. It must become true before the splash can
	 * move on to MainActivity.
	 */
	public static boolean tassonomia_downloaded = false;
	public static Runnable mRun;
	public static Handler handler;
	private static int dimensioneTassonomia;
	private static ProgressBar progressBarSplash;
	/**
	 * Minimum splash duration, in seconds.
	 */
	private final static int SEC_MIN_COUNT_DOWN = 10;
	private boolean loading_completed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_splash);
		Resources resources = getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		android.content.res.Configuration conf = resources.getConfiguration();
		// Overriding the locale before setLogoAndTesti makes the getString calls there return text
		// in the app's chosen language.
		conf.locale = new Locale(OrtoBotanicoApplication.currentLanguage);
		resources.updateConfiguration(conf, dm);

		setLogoAndTesti();

		final VideoView videoViewSplash = (VideoView) findViewById(R.id.videoViewSplash);
		Uri.parse("android.resource://com.minotec.ortobotanicopd2/2131623942");
		// Picks a video variant from the screen width. For example, 1080 gives 1, 800 gives 2, and
		// exactly 700 gives 3, because the comparisons are strictly greater-than.
		int index = OrtoBotanicoApplication.mWidthScreen > 1000 ? 1 : OrtoBotanicoApplication.mWidthScreen > 700 ? 2 : 3;
		Uri video = Uri.parse(index == 1 ? "android.resource://com.minotec.ortobotanicopd2/2131623941" : (index == 2 ? "android.resource://com.minotec.ortobotanicopd2/2131623940" : "android.resource://com.minotec.ortobotanicopd2/2131623942"));
		videoViewSplash.setVideoURI(video);
		videoViewSplash.setClickable(false);
		videoViewSplash.setMediaController(null);
		videoViewSplash.start();
		videoViewSplash.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer arg0) {
				// Seeking back to the start and restarting on completion makes the video loop for
				// as long as the splash is shown.
				videoViewSplash.seekTo(1);
				videoViewSplash.start();
			}
		});

		progressBarSplash = (ProgressBar) findViewById(R.id.progressBarSplash);
	
		new WebServices.LoginTask(SplashActivity.this, "appuser", "YOUR_PASSWORD").execute();

	}

	public static void updateProgressBar(long value) {
		// The long is narrowed to int, so values above Integer.MAX_VALUE wrap around.
		progressBarSplash.setProgress((int) value);
	}

	public static void startProgressBar(SplashActivity activity,
			LoginWSModel loginModel) {

		// The size arrives as a string, so a non-numeric value makes parseInt throw
		// NumberFormatException.
		int dimensioneTot = Integer.parseInt(loginModel.dimensione_tassonomia);

		OrtoBotanicoApplication.loginModel = loginModel;

		// The maximum is the taxonomy size times 1024. For example, "5" gives a max of 5120, so
		// values passed to updateProgressBar are on that finer scale.
		progressBarSplash.setMax(dimensioneTot * 1024);
		MareAtLog.i("DIMENSIONE TOTALE", dimensioneTot + "");
		progressBarSplash.setProgress(0);

		dimensioneTassonomia = dimensioneTot;

	}

	public static void setMinCountDown(final SplashActivity context) {

		// Runs for 10000 ms with 1000 ms ticks. Ticks do nothing; only onFinish matters.
		new CountDownTimer(SEC_MIN_COUNT_DOWN * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {

				// wait until the taxonomy download has finished
				while (!tassonomia_downloaded) {
				}

				context.startActivity(new Intent(context, MainActivity.class));
				// Finishing removes the splash from the back stack, so pressing back in
				// MainActivity does not return here.
				context.finish();
			}
		}.start();
	}

	private void setLogoAndTesti() {

		int height_logo = (OrtoBotanicoApplication.mHeightScreen * 20) / 100;

		ImageView imageViewLogoUnivePd = (ImageView) findViewById(R.id.imageViewLogoUnivePd);

		TextView textViewTitolo1 = (TextView) findViewById(R.id.textViewTitolo1);
		textViewTitolo1.setText(getResources().getString(R.string.titolo1));
		textViewTitolo1.setTextColor(getResources().getColor(R.color.white));
		textViewTitolo1.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewTitolo1.setTextSize(OrtoBotanicoApplication.mTitolo1E2TextSize);

		TextView textViewTitolo2 = (TextView) findViewById(R.id.textViewTitolo2);
		textViewTitolo2.setText(getResources().getString(R.string.titolo2));
		textViewTitolo2.setTextColor(getResources().getColor(R.color.white));
		textViewTitolo2.setTypeface(OrtoBotanicoApplication.dinengsc);
		textViewTitolo2.setTextSize(OrtoBotanicoApplication.mTitolo1E2TextSize);

		TextView textViewTitolo3 = (TextView) findViewById(R.id.textViewTitolo3);
		textViewTitolo3.setText(getResources().getString(R.string.titolo3));
		textViewTitolo3.setTextColor(getResources().getColor(R.color.white));
		textViewTitolo3.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textViewTitolo3.setTextSize(OrtoBotanicoApplication.mTitolo3E4TextSize);

		TextView textViewTitolo4 = (TextView) findViewById(R.id.textViewTitolo4);
		textViewTitolo4.setText(getResources().getString(R.string.titolo4));
		textViewTitolo4.setTextColor(getResources().getColor(R.color.white));
		textViewTitolo4.setTypeface(OrtoBotanicoApplication.cuprum_regular);
		textViewTitolo4.setTextSize(OrtoBotanicoApplication.mTitolo3E4TextSize);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

}
