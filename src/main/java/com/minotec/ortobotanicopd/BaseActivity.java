package com.minotec.ortobotanicopd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.utilities.YoutubeUtils;

import java.util.List;

/**
 * Base for activities that track whether the app went to the background and that can add the LIS
 * and soundscape video blocks. The static flags below are shared by every subclass. They are
 * separate from the fields of the same names in BaseNormalActivity.
 */
public abstract class BaseActivity extends FragmentActivity {
	protected static final String TAG = BaseActivity.class.getName();
	public static boolean isWindowFocused = false;
	public static boolean isMenuOpened = false;
	public static boolean isBackPressed = false;
	/**
	 * Player launches use this code, so only their results are checked in onActivityResult.
	 */
	private static final int REQ_START_STANDALONE_PLAYER = 1;
	/**
	 * The install dialog uses this code. onActivityResult does nothing with its result.
	 */
	private static final int REQ_RESOLVE_SERVICE_MISSING = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// The shared background flag is cleared before the base class onStart runs.
		applicationWillEnterForeground();
		super.onStart();

		Log.v("ActivityName", getLocalClassName());

	}

	private void applicationWillEnterForeground() {
		if (OrtoBotanicoApplication.isAppWentToBg) {
			// App is comming from background
			OrtoBotanicoApplication.isAppWentToBg = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The app is marked as backgrounded only if no window of the app holds focus when this
		// activity stops. Because the flag is static, another activity of the app that holds focus
		// stops this from being set.
		applicationdidenterbackground();

	}

	public void applicationdidenterbackground() {
		if (!isWindowFocused) {
			OrtoBotanicoApplication.isAppWentToBg = true;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// After a back press, a loss of focus still counts as focused, so the next onStop does not
		// mark the app as backgrounded. isBackPressed is reset so this happens once.
		isWindowFocused = hasFocus;
		if (isBackPressed && !hasFocus) {
			isBackPressed = false;
			isWindowFocused = true;
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Aggiunge al layout il video LIS e quello dei paesaggi sonori, se
	 * presenti.
	 * 
	 * @param context
	 *            : Context.
	 * @param videoLis
	 *            : URL (o id) del video LIS.
	 * @param videoLisTitle
	 *            : Titolo del video LIS.
	 * @param videoDrago
	 *            : URL (o id) del video dei paesaggi sonori.
	 * @param videoDragoTitle
	 *            : Titolo del video dei paesaggi sonori.
	 */
	public static void addVideoLisAndPaesaggiSonori(final Activity context,
			final String videoLis, final String videoLisTitle,
			final String videoDrago, final String videoDragoTitle) {

		// The activity's layout must contain layoutIntoNotifyScrollView, because both video blocks
		// are appended to it.
		LinearLayout llNotifyScrollView = (LinearLayout) context
				.findViewById(R.id.layoutIntoNotifyScrollView);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		// Both blocks come from the same layout, so they share view ids. Each lookup must go
		// through its own inflated view, not the activity.
		View viewLis = inflater.inflate(R.layout.youtube_layout, null);
		View viewPaesaggiSonori = inflater.inflate(R.layout.youtube_layout,
				null);
		final LinearLayout layoutClickVideo = (LinearLayout) viewLis
				.findViewById(R.id.layoutClickVideo);
		final LinearLayout layoutClickAudio = (LinearLayout) viewPaesaggiSonori
				.findViewById(R.id.layoutClickVideo);

		// The literal text "null" counts as missing, the same as null or empty. For the LIS video
		// the title is optional.
		if (!TextUtils.isEmpty(videoLis) && !videoLis.equals("null")) {

			LinearLayout layoutVideo = (LinearLayout) viewLis
					.findViewById(R.id.layoutVideo);
			layoutVideo.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(videoLisTitle)
					&& !videoLisTitle.equals("null")) {
				TextView tvVideoTitle = (TextView) viewLis
						.findViewById(R.id.textViewVideo);
				tvVideoTitle
						.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
				tvVideoTitle.setText(videoLisTitle);
			}

			/*
			 * Estrae l'id di un video Youtube.
			 */
			String videoId = videoLis;
			// A value containing "youtube" is treated as a URL and reduced to its id. Any other
			// value is used as the id unchanged.
			if (videoLis.contains("youtube")) {
				videoId = YoutubeUtils.extractVideoId(videoLis);
			}

			/*
			 * Inizializza il ThumbnailView appena definito e collega il listener
			 */
			final String finalVideoPiantescacciate = videoId;
			YouTubeThumbnailView thumbnailView = (YouTubeThumbnailView) viewLis
					.findViewById(R.id.thumbnail);
			// The tag carries the id to ThumbnailListener, which reads it once the loader is
			// ready.
			thumbnailView.setTag(finalVideoPiantescacciate);
			thumbnailView.initialize(context.getString(R.string.api_key),
					new ThumbnailListener());

			// Playback starts at 0 ms with autoplay on and lightbox mode off.
			layoutClickVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/*
					 * Crea l'intent necessario al lancio del video
					 */
					Intent intent = YouTubeStandalonePlayer.createVideoIntent(
							context, context.getString(R.string.api_key),
							finalVideoPiantescacciate, 0, true, false);

					/*
					 * Lancia il video intent se può essere risolto
					 */
					if (intent != null) {
						if (canResolveIntent(intent, context)) {
							// The result reaches onActivityResult only if the context passed in is
							// a BaseActivity subclass.
							context.startActivityForResult(intent,
									REQ_START_STANDALONE_PLAYER);
						} else {
							/*
							 * Se i servizi di YouTube sono disabilitati mostra
							 * un dialog che permetta di installarli
							 */
							YouTubeInitializationResult
									.SERVICE_MISSING
									.getErrorDialog(context,
											REQ_RESOLVE_SERVICE_MISSING).show();
						}
					}
				}
			});

			llNotifyScrollView.addView(viewLis);

			/*
			 * Mostra, se presente, il pulsante che porta al video LIS.
			 */
			final RelativeLayout relativeVideoLisBtn = (RelativeLayout) context
					.findViewById(R.id.relativeVideoLisBtn);
			// The shortcut button is optional in the layout. Without it, the block is added but no
			// button is shown.
			if (relativeVideoLisBtn != null) {
				relativeVideoLisBtn.setVisibility(View.VISIBLE);
				relativeVideoLisBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Passing a focus request up the parent chain lets an enclosing scroll
						// view bring the video block into view.
						layoutClickVideo.getParent().requestChildFocus(
								layoutClickVideo, layoutClickVideo);
					}
				});
			}
		}

		/*
		 * Paesaggi sonori
		 */
		if (!TextUtils.isEmpty(videoDrago) && !videoDrago.equals("null")
				&& !TextUtils.isEmpty(videoDragoTitle)
				&& !videoDragoTitle.equals("null")) {
			LinearLayout layoutVideo = (LinearLayout) viewPaesaggiSonori
					.findViewById(R.id.layoutVideo);
			layoutVideo.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(videoDragoTitle)
					&& !videoDragoTitle.equals("null")) {
				TextView tvVideoTitle = (TextView) viewPaesaggiSonori
						.findViewById(R.id.textViewVideo);
				tvVideoTitle
						.setTextSize(OrtoBotanicoApplication.mNormalTextSize);
				tvVideoTitle.setText(videoDragoTitle);
			}

			/*
			 * Estrae l'id di un video Youtube.
			 */
			String videoId = videoDrago;
			if (videoDrago.contains("youtube")) {
				videoId = YoutubeUtils.extractVideoId(videoDrago);
			}

			/*
			 * Inizializza il ThumbnailView appena definito e collega il listener
			 */
			final String finalVideoLeggendaDrago = videoId;
			YouTubeThumbnailView thumbnailView = (YouTubeThumbnailView) viewPaesaggiSonori
					.findViewById(R.id.thumbnail);
			thumbnailView.setTag(finalVideoLeggendaDrago);
			thumbnailView.initialize(context.getString(R.string.api_key),
					new ThumbnailListener());

			layoutClickAudio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					/*
					 * Crea l'intent necessario al lancio del video
					 */
					Intent intent = YouTubeStandalonePlayer.createVideoIntent(
							context, context.getString(R.string.api_key),
							finalVideoLeggendaDrago, 0, true, false);

					/*
					 * Lancia il video intent se può essere risolto
					 */
					if (intent != null) {
						if (canResolveIntent(intent, context)) {
							context.startActivityForResult(intent,
									REQ_START_STANDALONE_PLAYER);
						} else {
							/*
							 * Se i servizi di YouTube sono disabilitati mostra
							 * un dialog che permetta di installarli
							 */
							YouTubeInitializationResult
									.SERVICE_MISSING
									.getErrorDialog(context,
											REQ_RESOLVE_SERVICE_MISSING).show();
						}
					}
				}
			});

			llNotifyScrollView.addView(viewPaesaggiSonori);

			/*
			 * Mostra, se presente, il pulsante che porta al video dei
			 * paesaggi sonori.
			 */
			final RelativeLayout relativePaesaggiSonoriBtn = (RelativeLayout) context
					.findViewById(R.id.relativePaesaggiSonoriLisBtn);
			if (relativePaesaggiSonoriBtn != null) {
				relativePaesaggiSonoriBtn.setVisibility(View.VISIBLE);
				relativePaesaggiSonoriBtn
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								layoutClickAudio.getParent().requestChildFocus(
										layoutClickAudio, layoutClickAudio);
							}
						});
			}

		}

	}

	/**
	 * Listener per il callback di avvenuta inizializzazione del
	 * ThumbnailLoader, utilizzato per gestire eventuali errori durante
	 * l'inizializzazione stessa.
	 */
	private static final class ThumbnailListener implements
			YouTubeThumbnailView.OnInitializedListener,
			YouTubeThumbnailLoader.OnThumbnailLoadedListener {

		/**
		 * Quando il ThumbnailLoader viene inizializzato correttamente,
		 * carichiamo il video al suo interno.
		 */
		@Override
		public void onInitializationSuccess(YouTubeThumbnailView view,
				final YouTubeThumbnailLoader loader) {
			// The loader holds a connection to the YouTube service until it is released, which
			// happens when the view leaves its window as the activity is destroyed.
			view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					loader.release();
				}
			});
			// We also want to attach a listener to the loader itself, to be
			// aware
			// if we encounter any errors during loading that are specific to it
			loader.setOnThumbnailLoadedListener(this);
			// The placeholder stays visible until a thumbnail loads, and it also stays if loading
			// fails.
			view.setImageResource(R.drawable.placeholder_immagine);
			// The tag must be the id set in addVideoLisAndPaesaggiSonori.
			loader.setVideo((String) view.getTag());
		}

		/**
		 * Cosa fare in caso di errore di inizializzazione.
		 */
		@Override
		public void onInitializationFailure(YouTubeThumbnailView view,
				YouTubeInitializationResult loader) {
			view.setImageResource(R.drawable.placeholder_immagine);
		}

		/**
		 * Si verifica quando il thumbnail è correttamente caricato.
		 */
		@Override
		public void onThumbnailLoaded(YouTubeThumbnailView view,
				String videoId) {
		}

		/**
		 * Cosa fare in caso di errore di caricamento (thumbnail non
		 * caricato).
		 */
		@Override
		public void onThumbnailError(YouTubeThumbnailView view,
				YouTubeThumbnailLoader.ErrorReason errorReason) {
			view.setImageResource(R.drawable.placeholder_immagine);
		}
	}

	/*
	 * si verifica quando l'activity lanciata restituisce un risultato
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only failed player launches are handled. Successful results and other request codes are
		// ignored.
		if (requestCode == REQ_START_STANDALONE_PLAYER
				&& resultCode != RESULT_OK) {
			YouTubeInitializationResult errorReason = YouTubeStandalonePlayer
					.getReturnedInitializationResult(intent);

			// Recoverable errors get a dialog. Any other error gets a generic toast.
			if (errorReason.isUserRecoverableError()) {
				errorReason.getErrorDialog(this, 0).show();
			} else {
				String errorMessage = getString(R.string.error);
				Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}

	/*
	 * Consente di verificare se un'intent può essere risolto restituendo vero,
	 * falso altrimenti.
	 */
	private static boolean canResolveIntent(Intent intent, Context context2) {
		List<ResolveInfo> resolveInfo = context2.getPackageManager()
				.queryIntentActivities(intent, 0);
		// A null or empty result means no app can handle the intent.
		return resolveInfo != null && !resolveInfo.isEmpty();
	}
}
