/*
 * Keeps the payment SDK's values in their own private "MobileArts_PaymentSDK" preferences file,
 * apart from the app's, and missing keys read as an empty string or false. Writes use apply, so
 * reads see them at once while saving to disk happens later.
 */
package com.ma.paymentsdk.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class MobileArts_PreferenceData {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("MobileArts_PaymentSDK", Context.MODE_PRIVATE);
	}

	public static String getStringPref(String key, Context context) {
		return prefs(context).getString(key, "");
	}

	public static void setStringPref(String key, Context context, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static boolean getBooleanPref(String key, Context context) {
		return prefs(context).getBoolean(key, false);
	}

	public static void setBooleanPref(String key, Context context, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}
}
