/*
 * AsyncTask that downloads the raw bytes at the first given URL through ByteArrayHttpClient.get.
 * It returns null for a null URL or when memory runs out during the download.
 */
package com.minotec.ortobotanicopd.utilities;

import android.os.AsyncTask;
import android.util.Log;

public class GifDataDownloader extends AsyncTask<String, Void, byte[]> {
	private static final String TAG = "GifDataDownloader";

	@Override
	protected byte[] doInBackground(String... params) {

		final String url = params[0];
		if (url == null)
			return null;
		
		byte[] ret = null;
	    try {
	        ret = ByteArrayHttpClient.get(url);
	    } catch (OutOfMemoryError e) {
	        Log.e(TAG, "GifDecode OOM: " + url, e);
	    }
	    return ret;
	}

}
