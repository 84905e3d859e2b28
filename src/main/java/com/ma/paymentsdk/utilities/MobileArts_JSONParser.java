/*
 * Fetches a URL with a plain GET and parses the whole body as one JSON object, through one lazily
 * made shared instance.
 */
package com.ma.paymentsdk.utilities;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

public class MobileArts_JSONParser {
	private static final String TAG = "MobileArts_JSONParser";
	private static MobileArts_JSONParser instance;

	public static synchronized MobileArts_JSONParser getInstance() {
		if (instance == null) instance = new MobileArts_JSONParser();
		return instance;
	}

	/** GETs url and parses its body; null where the request or the parse fails. */
	public JSONObject getJSONFromUrl(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			try (InputStream in = connection.getInputStream(); Scanner body = new Scanner(in, "UTF-8")) {
				// \\A matches only at the start of input, so next() yields the entire body. An
				// empty body, a status of 400 or more, a timeout or bad JSON all end in null.
				return new JSONObject(body.useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			Logcat.e(TAG, "getJSONFromUrl " + url + ": " + e);
			return null;
		}
	}
}
