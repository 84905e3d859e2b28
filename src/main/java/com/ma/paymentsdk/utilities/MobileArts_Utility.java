/*
 * Builds query-string fragments, each starting with "&", to append after a URL's existing
 * parameters: device model and OS release, then SDK and app version.
 */
package com.ma.paymentsdk.utilities;

import android.content.Context;
import android.os.Build;

import java.net.URLEncoder;

public class MobileArts_Utility {
	public static final String SDK_VERSION = "1.0";

	public static String getURLOfDeviceDetails(Context context) {
		// String.valueOf turns a null field into "null", and the one-argument encode uses the
		// platform charset, so "Model X" becomes "Model+X".
		return "&deviceModel=" + URLEncoder.encode(String.valueOf(Build.MODEL))
				+ "&osVersion=" + URLEncoder.encode(String.valueOf(Build.VERSION.RELEASE));
	}

	public static String getAuthSDKVerParameters(Context context) {
		String appVersion = "";
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logcat.e("MobileArts_Utility", "app version: " + e);
		}
		return "&sdkVersion=" + URLEncoder.encode(SDK_VERSION) + "&appVersion=" + URLEncoder.encode(String.valueOf(appVersion));
	}
}
