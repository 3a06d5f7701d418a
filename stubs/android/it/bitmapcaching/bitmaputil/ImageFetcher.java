/*
 * Replacement for the bitmap caching library (not served here): downloads an image on a worker
 * thread, decodes it scaled down to the requested size, keeps it in the ImageCache and shows it in
 * the ImageView on the main thread; until then the view shows a blank loading image of the
 * fetcher's size.
 */
package it.bitmapcaching.bitmaputil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageFetcher {
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private final int defaultSize;
    private final Bitmap loadingBitmap;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ImageCache imageCache;

    public ImageFetcher(Context context, int imageSize, String user, String password) {
        this.defaultSize = imageSize;
        this.loadingBitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams params) {
        if (imageCache == null) imageCache = new ImageCache(params);
    }

    /** Non-positive sizes (MATCH_PARENT, WRAP_CONTENT) fall back to the fetcher's default size. */
    public void loadImage(final String url, final ImageView imageView, int width, int height) {
        if (url == null || url.isEmpty() || url.equals("null")) return;
        final int reqWidth = width > 0 ? width : defaultSize;
        final int reqHeight = height > 0 ? height : defaultSize;
        final String key = url + "#" + reqWidth + "x" + reqHeight;
        Bitmap cached = imageCache != null ? imageCache.get(key) : null;
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        imageView.setTag(key);
        imageView.setImageDrawable(new BitmapDrawable(imageView.getResources(), loadingBitmap));
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url, reqWidth, reqHeight);
                if (bitmap == null) return;
                if (imageCache != null) imageCache.put(key, bitmap);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (key.equals(imageView.getTag())) imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap download(String url, int reqWidth, int reqHeight) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
            byte[] bytes = readAll(connection.getInputStream());
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= reqWidth
                    && options.outHeight / (options.inSampleSize * 2) >= reqHeight) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }
}
