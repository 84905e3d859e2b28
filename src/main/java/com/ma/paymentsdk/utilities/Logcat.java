/*
 * Debug and error logging for the payment SDK, both dropped while ALLOW_LOG is false.
 */
package com.ma.paymentsdk.utilities;

import android.util.Log;

public class Logcat {
	public static boolean ALLOW_LOG = true;

	public static void d(String tag, String msg) {
		if (ALLOW_LOG) Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		if (ALLOW_LOG) Log.e(tag, msg);
	}
}
