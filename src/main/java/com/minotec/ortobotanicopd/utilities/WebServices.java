/*
 * Sends JSON requests to the garden's web service on AsyncTask background threads and hands the
 * answers to activities on the main thread. post does the raw exchange, sessionRequest builds the
 * token-and-language body, and postInSession adds one field to it; each task calls these from
 * doInBackground. LoginTask must run first, because it sets the static
 * OrtoBotanicoApplication.loginModel, which sessionRequest reads on every later call. The
 * DettaglioTask subclasses differ only in their path segment and in where the result goes.
 */
package com.minotec.ortobotanicopd.utilities;

import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.minotec.ortobotanicopd.LeggiInfoActivity;
import com.minotec.ortobotanicopd.ProfiloWizardActivity;
import com.minotec.ortobotanicopd.SchedaPiantaActivity;
import com.minotec.ortobotanicopd.SplashActivity;
import com.minotec.ortobotanicopd.application.OrtoBotanicoApplication;
import com.minotec.ortobotanicopd.model.HttpPostWithBody;
import com.minotec.ortobotanicopd.scrollview.NotifyingScrollView;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Calls to the garden's web service. Every call is a POST of a JSON object to baseUrl + a path,
 * answered with JSON; a status other than 200 is a failure. The login answers the session token
 * that the later calls send back.
 */
public class WebServices {

	private static final String TAG = "WebServices";

	/** The service on this machine, unless the ortobotanico.ws.url setting points elsewhere. */
	public static String baseUrlProd = System.getProperty("ortobotanico.ws.url", "http://localhost:8765/ws/");
	/**
	 * post reads this static on every call, so reassigning it redirects all later requests;
	 * baseUrlProd still holds the default.
	 */
	public static String baseUrl = baseUrlProd;

	/**
	 * Called after each chunk with the running byte total, on the thread that runs post.
	 */
	interface ProgressListener {
		void onBytesRead(long total);
	}

	/**
	 * Throws IOException for a network failure or any status other than 200, so callers see a
	 * single failure path. If the reads return 1024, 1024 and 452 bytes, the listener sees 1024,
	 * 2048 and 2500.
	 */
	static String post(String path, JSONObject body, ProgressListener progress) throws IOException {
		HttpPostWithBody request = new HttpPostWithBody(baseUrl + path);
		request.setEntity(new StringEntity(body.toString(), ContentType.APPLICATION_JSON));
		HttpResponse response = new DefaultHttpClient().execute(request);
		HttpEntity entity = response.getEntity();
		if (response.getStatusLine().getStatusCode() != 200) {
			// The body of a refused response is closed before throwing, which releases its stream.
			if (entity != null) entity.getContent().close();
			throw new IOException(path + ": HTTP " + response.getStatusLine().getStatusCode());
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// try-with-resources closes the stream even when a read fails partway.
		try (InputStream in = entity.getContent()) {
			byte[] buffer = new byte[1024];
			long total = 0;
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				total += read;
				if (progress != null) progress.onBytesRead(total);
			}
		}
		return out.toString("UTF-8");
	}

	/** Token and language, which every call after the login carries. */
	static JSONObject sessionRequest() throws JSONException {
		JSONObject request = new JSONObject();
		LoginWSModel login = OrtoBotanicoApplication.loginModel;
		// loginModel stays null until LoginTask sets it, so a call made before the login carries
		// no real token.
		request.put("Token", login == null ? "" : login.token);
		request.put("Lingua", OrtoBotanicoApplication.getLanguageForWS());
		return request;
	}

	/** Posts a session request carrying one more field; null when the call fails. */
	static String postInSession(String path, String key, Object value) {
		try {
			JSONObject request = sessionRequest();
			request.put(key, value);
			return post(path, request, null);
		} catch (IOException | JSONException e) {
			return null;
		}
	}

	/**
	 * Logs in, then downloads the taxonomy, with the splash's progress bar counting its bytes, and
	 * the garden database into locale.db. Once both are stored the splash starts its minimum
	 * countdown; any failure shows the no-connection message and the splash stays.
	 */
	public static class LoginTask extends AsyncTask<Void, Long, Boolean> {
		/**
		 * Byte totals are always positive once a read has returned data, so -1 cannot collide with
		 * one and serves as a marker in onProgressUpdate.
		 */
		private static final long LOGGED_IN = -1;
		private final SplashActivity activity;
		private final String user;
		private final String password;
		/**
		 * Written on the background thread before publishProgress(LOGGED_IN), then read on the
		 * main thread when that marker arrives.
		 */
		private LoginWSModel loginModel;

		public LoginTask(SplashActivity activity, String user, String password) {
			this.activity = activity;
			this.user = user;
			this.password = password;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				JSONObject credentials = new JSONObject();
				credentials.put("Username", user);
				credentials.put("Password", password);
				credentials.put("Lingua", OrtoBotanicoApplication.getLanguageForWS());
				loginModel = new LoginWSModel(new JSONObject(post("login", credentials, null)));
				OrtoBotanicoApplication.setLoginObjToPrefs(activity, loginModel);
				// Lets the splash start its progress bar with the login model before any taxonomy
				// bytes arrive.
				publishProgress(LOGGED_IN);

				// This has to be set before sessionRequest runs; otherwise the taxonomy and
				// database calls would go out without the new token.
				OrtoBotanicoApplication.loginModel = loginModel;
				// Each chunk publishes its running total, and AsyncTask delivers those totals to
				// onProgressUpdate on the main thread.
				String tassonomiaJson = post("tassonomia", sessionRequest(), new ProgressListener() {
					@Override
					public void onBytesRead(long total) {
						publishProgress(total);
					}
				});
				TassonomiaWSModel tassonomia = new TassonomiaWSModel(new JSONObject(tassonomiaJson));
				OrtoBotanicoApplication.setTassonomiaObjToPrefs(activity, tassonomia);
				OrtoBotanicoApplication.tassonomia = tassonomia;

				// The database call starts only after the taxonomy has been parsed and stored.
				new DataBaseWSModel(new JSONObject(post("database", sessionRequest(), null)));
				// This static flag is set only when all three calls and their parsing have
				// succeeded.
				SplashActivity.tassonomia_downloaded = true;
				return true;
			} catch (IOException | JSONException | IllegalStateException e) {
				Log.w(TAG, "start download failed", e);
				return false;
			}
		}

		@Override
		protected void onProgressUpdate(Long... values) {
			// values[0] is a Long and LOGGED_IN is a primitive long, so the comparison unboxes and
			// compares values.
			if (values[0] == LOGGED_IN) {
				SplashActivity.startProgressBar(activity, loginModel);
			} else {
				SplashActivity.updateProgressBar(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean downloaded) {
			if (downloaded) {
				SplashActivity.setMinCountDown(activity);
			} else {
				Utilities.showToastNoConnection(activity);
			}
		}
	}

	/** Sends the chosen profile type and stores it once the service has accepted it. */
	public static class SetProfiloTask extends AsyncTask<Void, Void, Boolean> {
		private final ProfiloWizardActivity activity;
		private final int profilo;

		public SetProfiloTask(ProfiloWizardActivity activity, int profilo) {
			this.activity = activity;
			this.profilo = profilo;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Success means any 200 answer; the body of the reply is not checked.
			return postInSession("profilo", "Profilo", profilo) != null;
		}

		@Override
		protected void onPostExecute(Boolean sent) {
			if (sent) {
				// The profile is stored only after acceptance, so a failed call leaves the
				// previous profile type in prefs.
				OrtoBotanicoApplication.setProfiloTypeToPrefs(activity, profilo);
			} else {
				Utilities.showToastNoConnection(activity);
			}
		}
	}

	/** Fetches one detail page, answered as a JSON array whose first element is the item. */
	abstract static class DettaglioTask extends AsyncTask<Void, Void, String> {
		/**
		 * For example, GetPiantaTask with nid "1496" posts to baseUrl + "dettaglio/pianta" with
		 * the field Nid set to "1496".
		 */
		private final String tipo;
		private final String nid;
		private final ImageView loader;

		DettaglioTask(String tipo, String nid, ImageView loader) {
			this.tipo = tipo;
			this.nid = nid;
			this.loader = loader;
		}

		@Override
		protected String doInBackground(Void... params) {
			return postInSession("dettaglio/" + tipo, "Nid", nid);
		}

		@Override
		protected void onPostExecute(String result) {
			// The loader is hidden in both outcomes; on failure the toast is shown here and the
			// subclass is still called with null.
			loader.setVisibility(View.GONE);
			if (result == null) {
				Utilities.showToastNoConnection(loader.getContext());
			}
			onDettaglio(result);
		}

		/** result is null when the call failed. */
		abstract void onDettaglio(String result);
	}

	public static class GetPiantaTask extends DettaglioTask {
		private final SchedaPiantaActivity activity;
		private final NotifyingScrollView scrollView;

		public GetPiantaTask(SchedaPiantaActivity activity, String nid, NotifyingScrollView scrollView, ImageView loader) {
			super("pianta", nid, loader);
			this.activity = activity;
			this.scrollView = scrollView;
		}

		@Override
		void onDettaglio(String result) {
			// The base class has already shown the toast for a failed call.
			if (result == null) return;
			try {
				// An empty array makes getJSONObject(0) throw JSONException, which falls to the
				// toast below.
				SchedaPiantaActivity.setDatiPianta(activity, new DettaglioPianta(new JSONArray(result).getJSONObject(0)));
				// The content is revealed only after the page has been filled.
				scrollView.setVisibility(View.VISIBLE);
			} catch (JSONException e) {
				Utilities.showToastNoConnection(activity);
			}
		}
	}

	/** The read-more pages parse the answer themselves; a failed call hands them "". */
	abstract static class LeggiInfoTask extends DettaglioTask {
		private final LeggiInfoActivity activity;

		LeggiInfoTask(String tipo, LeggiInfoActivity activity, String nid, ImageView loader) {
			super(tipo, nid, loader);
			this.activity = activity;
		}

		@Override
		void onDettaglio(String result) {
			// Failures are mapped to "", so getAsyncResponse always receives a String.
			activity.getAsyncResponse(result == null ? "" : result);
		}
	}

	/**
	 * Each read-more subclass only fixes the path segment that follows dettaglio/.
	 */
	public static class GetPercorsoTask extends LeggiInfoTask {
		public GetPercorsoTask(LeggiInfoActivity activity, String nid, ImageView loader) {
			super("percorso", activity, nid, loader);
		}
	}

	public static class GetCategoriaTask extends LeggiInfoTask {
		public GetCategoriaTask(LeggiInfoActivity activity, String nid, ImageView loader) {
			super("categoria", activity, nid, loader);
		}
	}

	public static class GetTappaTask extends LeggiInfoTask {
		public GetTappaTask(LeggiInfoActivity activity, String nid, ImageView loader) {
			super("tappa", activity, nid, loader);
		}
	}

	public static class GetAreaTask extends LeggiInfoTask {
		public GetAreaTask(LeggiInfoActivity activity, String nid, ImageView loader) {
			super("area", activity, nid, loader);
		}
	}
}
