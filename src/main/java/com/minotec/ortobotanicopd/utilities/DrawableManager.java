/*
 * Downloads remote images into a local folder under the last segment of their URL, decodes them
 * with a sample size scaled to the screen, and shows them in an ImageView. The public entry points
 * start a worker thread that either decodes the saved file or saves and then fetches the image
 * over HTTP. A Handler or runOnUiThread then carries the result back to size and show the view.
 * Decoded downloads are kept in a shared map keyed by URL. When a view is sized by height, the
 * resulting width is reported to an optional listener.
 */
package com.minotec.ortobotanicopd.utilities;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.minotec.ortobotanicopd.PercorsiActivity;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.fragment.CategoriaFragment;
import com.minotec.ortobotanicopd.fragment.PercorsoFragment;
import com.minotec.ortobotanicopd.interfaces.ReturnSizeImageInterface;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class DrawableManager {
	public static final String TAG=DrawableManager.class.getSimpleName();
	/**
	 * Set only by the three typed constructors, which works because each of those classes can be
	 * assigned to ReturnSizeImageInterface. When it is null, the width callbacks in the
	 * height-based loader are skipped.
	 */
	private ReturnSizeImageInterface returnSizeListener;
	/**
	 * Read by fetchDrawable and decodeBitmap. When true, the target size for sampling is one
	 * eighth of the screen, so thumbnails decode much smaller.
	 */
	public boolean isSmall=false;

	public DrawableManager(PercorsiActivity listener){
		returnSizeListener=listener;
	}
	public DrawableManager(CategoriaFragment listener){
		returnSizeListener=listener;
	}
	public DrawableManager(PercorsoFragment listener){
		returnSizeListener=listener;
	}

	/**
	 * Leaves returnSizeListener null, so no width is ever reported.
	 */
	public DrawableManager(){

	}

	/**
	 * Entries are never removed here. The map is written from the worker threads started below and
	 * read on the caller's thread, so it is synchronized.
	 */
	private final Map<String, Drawable> drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());

	/**
	 * Returns the cached drawable for this URL if there is one. Otherwise it streams the URL over
	 * HTTP and decodes it with a sample size taken from the already saved copy. Any IOException
	 * gives null instead of a drawable.
	 */
	public Drawable fetchDrawable(String urlString) {
		if (drawableMap.containsKey(urlString)) {
			return drawableMap.get(urlString);
		}
		try {
			InputStream is = fetch(urlString);

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Every caller saves the image first, so its bounds are read from that file.
			String[] splittedName = urlString.split("/");
			// The saved name is the last path segment, so a URL ending in /img/a.jpg is looked up
			// as pathFiles/a.jpg.
			int inSampleSize = getSampleSizeOnlineImage(OrtoBotanicoApplication.pathFiles + "/" + splittedName[splittedName.length-1], this.isSmall);

			Bitmap bitmap;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = inSampleSize;
			bitmap = BitmapFactory.decodeStream(is, null, options);

			Drawable drawable=new BitmapDrawable(Resources.getSystem(),bitmap);
			// An image that did not decode is not cached, so a later call tries again.
			if (bitmap != null) drawableMap.put(urlString, drawable);
			return drawable;
		} catch (MalformedURLException e) {
			return null;
		} catch (IOException e) {
			return null;
		}

	}

	/**
	 * Sizes the view to a fixed height and a width that keeps the image's aspect ratio. The worker
	 * threads post their drawable through a Handler built on the calling thread, so this must be
	 * called from a thread with a Looper, normally the UI thread.
	 */
	public void fetchDrawableOnThread(final int desidered_height,final String urlString, final ImageView imageView) {
		if(urlString.length()>0) {
			File file = new File(OrtoBotanicoApplication.pathFiles);
			if(!file.exists()){
				file.mkdirs();
			}
			String[] splittedName = urlString.split("/");
			final String name_image = splittedName[splittedName.length-1];

			final File file2 = new File(OrtoBotanicoApplication.pathFiles+ "/" +name_image);
			if(file2.exists()){
				// Created here so that handleMessage runs on the caller's thread, where touching
				// the view is allowed.
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						Drawable drawable = (Drawable) message.obj;
						// Width over height. For example, an 800x600 image with desidered_height
						// 300 gives rapporto 1.333 and a width of 400.
						Float rapporto=(float)drawable.getIntrinsicWidth()/(float)drawable.getIntrinsicHeight();
						imageView.setImageDrawable(drawable);
						imageView.getLayoutParams().height = desidered_height;
						imageView.getLayoutParams().width = (int) (desidered_height*rapporto);
						if (returnSizeListener != null)
							returnSizeListener.returnSize(imageView.getLayoutParams().width);
						imageView.setVisibility(View.VISIBLE);
					}
				};

				Thread thread = new Thread() {
					@Override
					public void run() {
						Drawable drawable = decodeBitmap(file2.getPath());
						Message message = handler.obtainMessage(1, drawable);
						handler.sendMessage(message);
					}
				};
				thread.start();
			}else{
				// A cached image is shown at once, but the download below still runs and replaces
				// it when it arrives.
				if(drawableMap.containsKey(urlString)){
					Drawable drawable=drawableMap.get(urlString);
					Float rapporto=(float)drawable.getIntrinsicWidth()/(float)drawable.getIntrinsicHeight();
					imageView.getLayoutParams().height=desidered_height;
					imageView.getLayoutParams().width= (int) (desidered_height*rapporto);
                    if (returnSizeListener != null)
                        returnSizeListener.returnSize(imageView.getLayoutParams().width);
					imageView.setImageDrawable(drawable);
					imageView.setVisibility(View.VISIBLE);
				}

				final Handler handler = new Handler(){
					@Override
					public void handleMessage(Message message) {
						Drawable drawable = (Drawable) message.obj;
						Float rapporto=(float)drawable.getIntrinsicWidth()/(float)drawable.getIntrinsicHeight();
						imageView.getLayoutParams().height=desidered_height;
						imageView.getLayoutParams().width= (int) (desidered_height*rapporto);
                        if(returnSizeListener!=null)
						    returnSizeListener.returnSize(imageView.getLayoutParams().width);
						imageView.setImageDrawable((Drawable) message.obj);
						imageView.setVisibility(View.VISIBLE);
					}
				};

				// The save must come before fetchDrawable, because fetchDrawable reads the image
				// bounds from the saved file to pick its sample size.
				Thread thread = new Thread(){
					@Override
					public void run() {
						saveImageToInternalStorage(urlString);
						Drawable drawable = fetchDrawable(urlString);
						Message message = handler.obtainMessage(1, drawable);
						handler.sendMessage(message);
					}
				};
				thread.start();
			}
		}
	}

	/**
	 * Same flow as the height-based loader, but the width is fixed and the height follows the
	 * aspect ratio. No size is reported to the listener.
	 */
	public void fetchDrawableOnThread(final String urlString, final ImageView imageView,final int desidered_width) {
		if(urlString.length()>0) {

			File file = new File(OrtoBotanicoApplication.pathFiles);
			if(!file.exists()){
				file.mkdirs();
			}

			String[] splittedName = urlString.split("/");
			final String name_image = splittedName[splittedName.length-1];

			final File file2 = new File(OrtoBotanicoApplication.pathFiles+ "/" +name_image);
			if(file2.exists()){
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						Drawable drawable = (Drawable) message.obj;
						// Height over width. For example, a 600x400 image with desidered_width 300
						// gives a height of 200.
						float rapporto=(float)drawable.getIntrinsicHeight()/(float)drawable.getIntrinsicWidth();
						imageView.setImageDrawable(drawable);
						imageView.getLayoutParams().width = desidered_width;
						imageView.getLayoutParams().height = (int) (desidered_width*rapporto);
						imageView.setVisibility(View.VISIBLE);
						MareAtLog.i( "NUOVE DIMENSIONI IMMAGINI",desidered_width+" - "+imageView.getLayoutParams().height);
					}
				};
				Thread thread = new Thread() {
					@Override
					public void run() {

						Drawable drawable = decodeBitmap(file2.getPath());
						drawable.getIntrinsicHeight();
						drawable.getIntrinsicWidth();

						Message message = handler.obtainMessage(1, drawable);
						handler.sendMessage(message);
					}

				};
				thread.start();
			}else {
				// The cached drawable is shown without resizing the view. The resize happens when
				// the download's message arrives.
				if (drawableMap.containsKey(urlString)) {
					imageView.setImageDrawable(drawableMap.get(urlString));
					imageView.setVisibility(View.VISIBLE);
				}

				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						Drawable drawable = (Drawable) message.obj;
						float rapporto = (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
						imageView.getLayoutParams().width = desidered_width;
						imageView.getLayoutParams().height = (int) (desidered_width * rapporto);
						imageView.setImageDrawable((Drawable) message.obj);
						imageView.setVisibility(View.VISIBLE);
					}
				};
				Thread thread = new Thread() {
					@Override
					public void run() {
						saveImageToInternalStorage(urlString);
						Drawable drawable = fetchDrawable(urlString);
						Message message = handler.obtainMessage(1, drawable);
						handler.sendMessage(message);
					}

				};
				thread.start();
			}
		}
	}

	/**
	 * Differs from the width-based loader only in decoding a saved file at full resolution, with
	 * no sample size.
	 */
	public void fetchDrawableOnThreadMenu(final String urlString, final ImageView imageView,final int desidered_width) {
		if(urlString.length()>0) {

			File file = new File(OrtoBotanicoApplication.pathFiles);
			if(!file.exists()){
				file.mkdirs();
			}

			String[] splittedName = urlString.split("/");
			final String name_image = splittedName[splittedName.length-1];

			final File file2 = new File(OrtoBotanicoApplication.pathFiles+ "/" +name_image);
			if(file2.exists()){
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						Drawable drawable = (Drawable) message.obj;
						float rapporto=(float)drawable.getIntrinsicHeight()/(float)drawable.getIntrinsicWidth();
						imageView.setImageDrawable(drawable);
						imageView.getLayoutParams().width = desidered_width;
						imageView.getLayoutParams().height = (int) (desidered_width*rapporto);
						imageView.setVisibility(View.VISIBLE);
						MareAtLog.i( "NUOVE DIMENSIONI IMMAGINI",desidered_width+" - "+imageView.getLayoutParams().height);
					}
				};
				Thread thread = new Thread() {
					@Override
					public void run() {

						// Without inSampleSize the whole bitmap is decoded, regardless of isSmall.
						Drawable drawable = new BitmapDrawable(BitmapFactory.decodeFile(file2.getPath()));

						Message message = handler.obtainMessage(1, drawable);
						handler.sendMessage(message);
					}

				};
				thread.start();
			}else {
				if (drawableMap.containsKey(urlString)) {
					imageView.setImageDrawable(drawableMap.get(urlString));
					imageView.setVisibility(View.VISIBLE);
				}

				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						Drawable drawable = (Drawable) message.obj;
						float rapporto = (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
						imageView.getLayoutParams().width = desidered_width;
						imageView.getLayoutParams().height = (int) (desidered_width * rapporto);
						imageView.setImageDrawable((Drawable) message.obj);
						imageView.setVisibility(View.VISIBLE);
					}
				};
				Thread thread = new Thread() {
					@Override
					public void run() {
						saveImageToInternalStorage(urlString);
						Drawable drawable = fetchDrawable(urlString);
						Message message = handler.obtainMessage(1, drawable);
						handler.sendMessage(message);
					}

				};
				thread.start();
			}
		}
	}

	/**
	 * Loads the image, rounds it with Utilities.getRoundedBitmap, and shows it at desidered_width
	 * with a height that keeps the aspect ratio. Exceptions thrown on the calling thread are
	 * printed and swallowed.
	 */
	public void fetchDrawableOnThreadRounded(final Activity context, final String urlString, final ImageView imageView,final int desidered_width) {
		try {
			if (urlString.length() > 0) {
				File file = new File(OrtoBotanicoApplication.pathFiles);
				if (!file.exists()) {
					file.mkdirs();
				}

				String[] splittedName = urlString.split("/");
				final String name_image = splittedName[splittedName.length - 1];

				final File file2 = new File(OrtoBotanicoApplication.pathFiles + "/" + name_image);
				if (file2.exists()) {
					// This path hands its result back through context.runOnUiThread instead of a
					// Handler.
					Thread thread = new Thread() {
						@Override
						public void run() {

							Drawable drawable = decodeBitmap(file2.getPath());
							final float rapporto = (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();

							try {
								final Bitmap bmp = Utilities.getRoundedBitmap(context, ((BitmapDrawable) drawable).getBitmap());
								Thread th = new Thread(new Runnable() {
									@Override
									public void run() {
										// The view is sized and shown on the UI thread.
										imageView.getLayoutParams().width = desidered_width;
										imageView.getLayoutParams().height = (int) (desidered_width * rapporto);
										imageView.setVisibility(View.VISIBLE);
										imageView.setImageBitmap(bmp);
									}
								});
								context.runOnUiThread(th);

							} catch (Exception e) {
								Log.v(TAG,"fetchDrawableOnThreadRounded exception",e);
							}
						}

					};
					thread.start();
				} else {
					// A cached image is rounded on the calling thread and the method returns, so
					// no new download starts.
					if (drawableMap.containsKey(urlString)) {

						imageView.setImageDrawable(drawableMap.get(urlString));
						imageView.setVisibility(View.VISIBLE);
						imageView.setImageBitmap(Utilities.getRoundedBitmap(context, ((BitmapDrawable) imageView.getDrawable()).getBitmap()));
						return;
					}

					final Handler handler = new Handler() {
						@Override
						public void handleMessage(Message message) {
							Bitmap drawable = (Bitmap) message.obj;
							imageView.setImageBitmap(drawable);
							imageView.setVisibility(View.VISIBLE);
						}
					};


					// Saves, fetches, rounds and then posts the sizing to the UI thread. Any
					// exception while rounding is silently dropped, leaving the view unchanged.
					Thread thread = new Thread() {
						@Override
						public void run() {
							saveImageToInternalStorage(urlString);
							final Drawable drawable = fetchDrawable(urlString);
							final float rapporto = (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth();
							try {
								final Bitmap bmp = Utilities.getRoundedBitmap(context, ((BitmapDrawable) drawable).getBitmap());
								Thread th = new Thread(new Runnable() {
									@Override
									public void run() {
										imageView.getLayoutParams().width = desidered_width;
										imageView.getLayoutParams().height = (int) (desidered_width * rapporto);
										imageView.setVisibility(View.VISIBLE);
										imageView.setImageBitmap(bmp);
									}
								});
								context.runOnUiThread(th);
							} catch (Exception e) {
							}
						}

					};
					thread.start();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the image together with a second view, imageLente, which becomes visible whenever the
	 * image does. The view's size is not changed.
	 */
	public void fetchDrawableOnThread(final String urlString, final ImageView imageView,final ImageView imageLente) {
		if(urlString.length()>0) {

			File file = new File(OrtoBotanicoApplication.pathFiles);
			if(!file.exists()){
				file.mkdirs();
			}

			String[] splittedName = urlString.split("/");
			final String name_image = splittedName[splittedName.length-1];

			final File file2 = new File(OrtoBotanicoApplication.pathFiles+ "/" +name_image);
			if(file2.exists()){
				// When the file is already saved, it is decoded synchronously on the calling
				// thread rather than on a worker.
				imageView.setImageDrawable(decodeBitmap(file2.getPath()));
				imageView.setVisibility(View.VISIBLE);
				imageLente.setVisibility(View.VISIBLE);

			}else {
				if (drawableMap.containsKey(urlString)) {
					imageView.setImageDrawable(drawableMap.get(urlString));
					imageView.setVisibility(View.VISIBLE);
					imageLente.setVisibility(View.VISIBLE);
				}

				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message message) {
						imageView.setImageDrawable((Drawable) message.obj);
						imageView.setVisibility(View.VISIBLE);
						imageLente.setVisibility(View.VISIBLE);
					}
				};

				Thread thread = new Thread() {
					@Override
					public void run() {
						saveImageToInternalStorage(urlString);
						Drawable drawable = fetchDrawable(urlString);
						Message message = handler.obtainMessage(1, drawable);
						handler.sendMessage(message);
					}
				};
				thread.start();
			}
		}
	}

	/**
	 * Reads only the bounds of the file at image_path and returns the power-free sample size used
	 * to decode it: 1 when it already fits the target, otherwise the first integer above the
	 * smaller of the two rounded ratios.
	 */
	public static int getSampleSizeOnlineImage(String image_path, boolean small){

		int reqHeight, reqWidth;

		// For example, a 1920-pixel-high screen gives a small target height of 240.
		if (small) {
			reqHeight = OrtoBotanicoApplication.mHeightScreen/8;
			reqWidth = OrtoBotanicoApplication.mWidthScreen/8;
		} else {
			reqHeight = OrtoBotanicoApplication.mHeightScreen;
			reqWidth = OrtoBotanicoApplication.mWidthScreen;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(image_path,options);

		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;

        MareAtLog.i("*********ALTEZZE LARGHEZZE IMMAGINI: ","ALTEZZE LARGHEZZE: " + height + " - " + reqHeight + " __ " + width + " - "+reqWidth);

		int inSampleSize = 1;
		// A height of 0 means the bounds could not be read, for example because there is no file.
		// The sample size then starts at 2 and is returned as is unless the width exceeds the
		// target.
		if(height == 0)
			inSampleSize = 2;



		// Example: with a 1080x1920 screen and a 3000x4000 image, heightRatio is round(2.08)=2 and
		// widthRatio is round(2.78)=3. The ratio is 2, so the loop returns 3.
		if (height > reqHeight || width > reqWidth) {

			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// Use the smaller of the two ratios
			int ratio = heightRatio < widthRatio ? heightRatio : widthRatio;

			// The sample size becomes the first value above the chosen ratio
			Boolean endLoop=false;
			int i=inSampleSize;
			// Counts up from the current sample size and stops at the first value strictly above
			// ratio, so a ratio of 1 still yields 2.
			while(!endLoop){
				i++;
				if(i>ratio){
					inSampleSize=i;
					endLoop=true;
				}
			}
		}

        MareAtLog.i("********* IN SAMPLE SIZE: ","IN SAMPLE SIZE: " + inSampleSize);
		return inSampleSize;

	}

	/**
	 * Downloads the whole body of url into memory, then writes it to pathFiles under the last URL
	 * segment, replacing any existing file of that name. Returns false on any exception.
	 */
	public static boolean saveImageToInternalStorage(String url) {
		try {

			File file = new File(OrtoBotanicoApplication.pathFiles);
			if(!file.exists()){
				file.mkdirs();
			}

			String[] splittedName = url.split("/");
			final String name_image = splittedName[splittedName.length-1];

			URL url2   = new URL(url);
			File file2= new File(OrtoBotanicoApplication.pathFiles+ "/" +name_image);

			/* Open a connection to that URL. */
			URLConnection ucon = url2.openConnection();

			/*
			 * Define InputStreams to read from the URLConnection.
			 */
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			/*
			 * Read bytes to the Buffer until there is nothing more to read(-1).
			 */
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int current = 0;
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}

			/* Write the bytes read to the file. */
			FileOutputStream fos = new FileOutputStream(file2);
			fos.write(baf.toByteArray());
			fos.close();
            MareAtLog.i("IMMAGINE","SALVATAGGIO OK: "+url);
			return true;

		} catch (Exception e) {
			MareAtLog.e( "saveToInternalStorage()","ECCEZIONE salvataggio");
			return false;
		}

	}

	/**
	 * Despite the parameter name, this takes a local file path. It decodes the file with the
	 * sample size from getSampleSizeOnlineImage and the current isSmall.
	 */
	private Drawable decodeBitmap(String stringUrl) {
		System.gc();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = false;
		int inSampleSize=getSampleSizeOnlineImage(stringUrl,isSmall);
		Bitmap bitmap;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inSampleSize = inSampleSize;
		bitmap = BitmapFactory.decodeFile(stringUrl, options);
		return new BitmapDrawable(bitmap);
	}

	/**
	 * Issues a plain GET with a new Apache DefaultHttpClient and returns the response body stream.
	 * Any exception, including the declared ones, is turned into a null return.
	 */
	private InputStream fetch(String urlString) throws MalformedURLException, IOException {
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(urlString);
			HttpResponse response = httpClient.execute(request);
			HttpEntity entity = response.getEntity();
			return entity.getContent();
		} catch (Exception ex) {
			return null;
		}
	}
}
