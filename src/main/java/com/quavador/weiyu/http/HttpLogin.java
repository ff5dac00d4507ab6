/*
 * Sends one form post on AsyncTask's background thread and delivers the parsed JSON to the
 * WYHttpStatus listener on the main thread. Subclasses change only getAction, so they reach
 * another endpoint with the same name and pass body. Any failure becomes {"status":2} instead of
 * an exception: timeouts, unparsable JSON, or an error reply that makes getInputStream throw. As a
 * result HttpSuccess also receives failures, and HttpFailed is called only on cancel.
 */
package com.quavador.weiyu.http;

import android.os.AsyncTask;
import android.util.Log;

import com.quavador.weiyu.common.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Posts a name and password to the app's server and hands its JSON answer to WYHttpStatus. When
 * the server can't be reached the answer is {"status":2}.
 */
public class HttpLogin extends AsyncTask<String, Void, JSONObject> {
	private static String tag = "HttpLogin";
	private WYHttpStatus loginStatus;

	public void setLoginStatus(WYHttpStatus loginStatus) {
		this.loginStatus = loginStatus;
	}

	protected String getAction() {
		return "logins/login";
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(Config.httpUrl + getAction()).openConnection();
			// The 5 s connect and 8 s read limits bound how long a silent server keeps the form
			// waiting.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(8000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// params[0] is the name and params[1] the password. Both are URL-encoded so that an
			// '@' or '&' in them cannot break the form body.
			String body = "name=" + URLEncoder.encode(params[0], "UTF-8") + "&pass="
					+ URLEncoder.encode(params[1], "UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				text.write(buffer, 0, length);
			}
			is.close();
			return new JSONObject(text.toString("UTF-8"));
		} catch (Exception e) {
			Log.d(tag, "server not reached: " + e);
			return new JSONObject(java.util.Collections.singletonMap("status", 2));
		}
	}

	@Override
	protected void onPostExecute(JSONObject result) {
		if (loginStatus != null) {
			loginStatus.HttpSuccess(result);
		}
	}

	@Override
	protected void onCancelled() {
		if (loginStatus != null) {
			loginStatus.HttpFailed();
		}
	}
}
