package com.minotec.ortobotanicopd.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a resource, such as a GIF, whole into memory.
 */
public class ByteArrayHttpClient {

	private static final String TAG = "ByteArrayHttpClient";

	/** The body of a successful GET, or null when the request fails. */
	public static byte[] get(String urlString) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(urlString).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			MareAtLog.i(TAG, "download failed: " + urlString);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
