/*
 * Stand-in for the Play Store's billing service (billing is not rebuilt here): it holds no purchases,
 * so every user answers unpaid. The start and the tests bind it for "com.android.vending.billing.InAppBillingService.BIND".
 */
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle purchases = new Bundle();
        purchases.putInt("RESPONSE_CODE", 0);
        purchases.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        return purchases;
    }
}
