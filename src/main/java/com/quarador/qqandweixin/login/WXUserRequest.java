/*
 * A single shared instance that fetches a URL with HttpURLConnection on the calling thread and
 * parses the whole body as one JSON object. It has to be called off the main thread, because
 * Android rejects network use there.
 */
package com.quarador.qqandweixin.login;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking GET of the WeChat OAuth API; the answer is a JSON object.
 */
public class WXUserRequest {
	private static WXUserRequest instance;
	
	public static synchronized WXUserRequest getInstance() {
		if (instance == null) {
			instance = new WXUserRequest();
		}
		return instance;
	}
	
	public JSONObject getWX(String url) throws IOException, JSONException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows ten seconds each for connecting and for reading; a timeout comes back as an
		// IOException.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		// getInputStream throws IOException for HTTP error statuses, so only successful bodies get
		// parsed.
		try (InputStream in = conn.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			// The body is decoded as UTF-8, and text that is not a JSON object throws
			// JSONException.
			return new JSONObject(out.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}
}
