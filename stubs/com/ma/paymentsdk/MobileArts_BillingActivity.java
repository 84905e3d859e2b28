/*
 * Stand-in for the payment SDK's payment screen (billing is not rebuilt here): it answers unpaid,
 * sending the Limited_version_click event and finishing with RESULT_CANCELED.
 */
package com.ma.paymentsdk;

import android.app.Activity;
import android.os.Bundle;

import com.ma.paymentsdk.objects.BroadcastEvents;

public class MobileArts_BillingActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BroadcastEvents.sendLimitedVersion(this);
        setResult(RESULT_CANCELED);
        finish();
    }
}
