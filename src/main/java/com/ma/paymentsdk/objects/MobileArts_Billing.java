/*
 * Reads billing state from the payment SDK's preferences and from the device: the stored purchase
 * flag, the SIM line number and the vendor id.
 */
package com.ma.paymentsdk.objects;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ma.paymentsdk.utilities.Logcat;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;

public class MobileArts_Billing {
	/** True only once billing has stored a purchase; the lookup clears it. */
	public static boolean getBillingStatus(Context context) {
		return MobileArts_PreferenceData.getBooleanPref("purchaseStatus", context);
	}

	public static String getCorrectedPhoneNumber(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String number = tm.getLine1Number();
			// Keeps digits only, so "+20 100 123-4567" becomes "201001234567". A null number, or a
			// failure such as a missing permission, gives an empty string.
			return number == null ? "" : number.replaceAll("[^0-9]", "");
		} catch (Exception e) {
			Logcat.e("MobileArts_Billing", "phone number: " + e);
			return "";
		}
	}

	public static String getSDKVendor(Context context) {
		return MobileArts_PreferenceData.getStringPref("IDSDKVendor", context);
	}
}
