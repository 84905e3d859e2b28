/*
 * Callback handed a lookup's integer status code and its description text.
 */
package com.ma.paymentsdk.interfaces;

public interface MobileArts_OnLookUp {
	void lookupResult(int status, String Description);
}
