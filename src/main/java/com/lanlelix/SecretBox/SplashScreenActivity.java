/*
 * Runs the app's launch sequence: onCreate stores a fresh session id, sets up tracking and the
 * saved language, then, when online, runs a version check that either blocks with a forced-update
 * dialog or moves on to checkUserStatus. checkUserStatus and the lookupResult callback choose
 * between the billing screen and navigateNext. The billing screen is started for a result, with a
 * local broadcast receiver registered for payment events. navigateNext prepares folders and
 * crypto, runs MigrationProcess then RecoverFile when old media must be moved, and always ends in
 * NormalExecution. The premium and active flags are left in static fields on Utility for later
 * screens.
 */
package com.lanlelix.SecretBox;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.ma.paymentsdk.MobileArts_BillingActivity;
import com.ma.paymentsdk.MobileArts_Lookup;
import com.ma.paymentsdk.interfaces.MobileArts_OnLookUp;
import com.ma.paymentsdk.objects.MobileArts_Billing;
import com.ma.paymentsdk.utilities.MobileArts_JSONParser;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.lanlelix.SecretBox.Compatibility.MediaMigrator;
import com.lanlelix.SecretBox.objects.Global;
import com.lanlelix.SecretBox.objects.PreferenceData;
import com.lanlelix.SecretBox.utils.Logcat;
import com.lanlelix.SecretBox.utils.Utility;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

import net.steamcrafted.loadtoast.LoadToast;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity implements MobileArts_OnLookUp {

    private final static String TAG = "SplashScreenActivity";
    /**
     * Random per-launch id, saved under the "session_id" preference and handed to the tracker so
     * events from one run share it.
     */
    private String sessionId;
    /**
     * Created in the version-check task's onPreExecute and completed in its onPostExecute, so it
     * stays null until checkForVersion runs.
     */
    private LoadToast loadToast;
    /**
     * Request code for the billing screen; onActivityResult only continues the flow when it sees
     * this value.
     */
    private final int BILLING_CODE = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A new UUID is made every time onCreate runs, so a recreated activity starts a new
        // session id.
        sessionId = UUID.randomUUID().toString();
        PreferenceData.setStringPref("session_id", this, sessionId);
        try {
            setContentView(R.layout.activity_splashscreen);

            // The tracker must exist before mPaymentEventReceiver can fire, because the receiver
            // reads Global.maTracker.
            Global.maTracker = new MATracker(this, sessionId);

            // Applies the saved language before any text is shown; on a first run it stores the
            // device locale instead.
            setLocale();
            Utility.setPaymentValues(this);
            com.ma.paymentsdk.utilities.Logcat.ALLOW_LOG = false;
            com.ma.trackingsdk.Utilities.Logcat.ALLOW_LOG = false;
            Logcat.SB_ALLOW_LOG = false;

            // Offline launches skip the version check and the billing lookup and go straight to
            // navigateNext.
            if (Utility.isOnline(this)) {
                checkForVersion();
            } else {
                navigateNext();
            }

        } catch (Exception e) {
            // If an exception escapes before checkForVersion or navigateNext is reached, it is
            // only logged and nothing moves the user past the splash layout.
            Logcat.e(TAG, "onCreate Exception: " + e.toString());
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps Adjust session tracking in step with this activity's visibility.
        Adjust.onPause();
    }

    @Override
    protected void onResume() {
        Adjust.onResume();
        super.onResume();
    }

    /**
     * Runs after the version check. A stored paid status leads to a subscriber lookup when online,
     * and its answer arrives in lookupResult. An unpaid status opens the billing screen when
     * online. Offline, either branch goes directly to navigateNext.
     */
    private void checkUserStatus() {
        if (MobileArts_Billing.getBillingStatus(this)) {
            if (Utility.isOnline(this)) {
                callLookup();
            } else {
                navigateNext();
            }
        } else {
            if (Utility.isOnline(this)) {
                // The receiver is registered before the billing screen starts so that its payment
                // events reach the tracker; onActivityResult unregisters it.
                LocalBroadcastManager.getInstance(this).registerReceiver(mPaymentEventReceiver,
                        new IntentFilter("Payment_SDK_Events"));
                Intent intent = new Intent(this, MobileArts_BillingActivity.class);
                startActivityForResult(intent, BILLING_CODE);
            } else {
                navigateNext();
            }
        }
    }

    /**
     * Common exit of the offline, lookup and billing branches. It creates the storage folders,
     * then calls Utility.getsKey, Utility.getiVKey and initializeCrypto before any file is
     * touched. Finally it either starts the migration chain or calls NormalExecution.
     */
    private void navigateNext() {
        Logcat.e(TAG, "navigateNext");
        Utility.createDirectories("/SecretBox/Images");
        Utility.createDirectories("/SecretBox/Videos");
        Utility.createDirectories("/SecretBox/.temp/Videos");
        Utility.createDirectories("/SecretBox/Audios");
        Utility.createDirectories("/SecretBox/.temp/Audios");
        Utility.createDirectories("/SecretBox/Documents");
        Utility.getsKey(this);
        Utility.getiVKey(this);
        Utility.initializeCrypto(this);
        // Only RecoverFile's onPostExecute calls NormalExecution, so on this path the user stays
        // here until both tasks have finished.
        if (MediaMigrator.isMigrationNeeded()) {
            Logcat.e(TAG, "navigateNext MigrationProcess");
            new MigrationProcess().execute();
        } else {
            Logcat.e(TAG, "navigateNext NormalExecution");
            NormalExecution();
        }
    }


    /**
     * Passes each media folder under SDCARD_PATH with a fixed index: 0 for Images, 1 for Videos, 2
     * for Audios and 3 for Documents.
     */
    public void makeSureFilesAreEncrypted() {
        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Images", 0, this);
        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Videos", 1, this);
        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Audios", 2, this);
        Utility.encryptFileFromGivenDirectory(Global.SDCARD_PATH + "/SecretBox/Documents", 3, this);
    }

    /**
     * Handles the folder encryption step first, then opens Base_LoginActivity when the passkey
     * flag is set and otherwise goes through startHomeActivity. Both routes call finish, so Back
     * does not return to the splash.
     */
    public void NormalExecution() {
        try {
            Logcat.e(TAG, "NormalExecution start");
            makeSureFilesAreEncrypted();

            if (checkLoginDataExist()) {
                Intent ide = new Intent();
                ide.setClass(this, Base_LoginActivity.class);
                startActivity(ide);
                finish();

            } else {
                Logcat.e(TAG, "NormalExecution finish");
                startHomeActivity();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Reads the "ispasskeyset" flag; a failed read is logged and counts as false.
     */
    private boolean checkLoginDataExist() {
        boolean res = false;

        try {
            if (PreferenceData.getBooleanPref("ispasskeyset", this)) {
                res = true;
            }
        } catch (Exception e) {
            Logcat.e(TAG, "Check Login data Exist : " + e.toString());
        }
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Logcat.e(TAG, "onActivityResult");

        // The receiver is removed before the request code is checked, so it is dropped for any
        // returned result.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mPaymentEventReceiver);

        // Any result code for this request reaches navigateNext. Only RESULT_OK, followed by a
        // paid status read again from MobileArts_Billing, sets both flags to true. A cancelled
        // payment still enters the app with the flags unchanged.
        if (requestCode == BILLING_CODE) {
            if (resultCode == RESULT_OK) {
                boolean isPaid = MobileArts_Billing.getBillingStatus(this);
                if (isPaid) {
                    Utility.isPermiumUser = true;
                    Utility.isActiveUser = true;
                }
            }
            if (resultCode == RESULT_CANCELED) {
                Logcat.e(TAG, "Result: Payment Unsuccessful");
            }

            // Reapplies the saved language after returning from the billing screen, before the
            // next screens are created.
            setLocale();
            navigateNext();


        }
    }

    /**
     * Reads the passkey flag again. Without a passkey the user goes to MenuActivity, and with one
     * to Base_LoginActivity. This activity finishes either way.
     */
    private void startHomeActivity() {
        try {
            Logcat.e(TAG, "startHomeActivity start");
            Logcat.e(TAG, " KEY_IS_PASSKEY_SET: " + PreferenceData.getBooleanPref("ispasskeyset", this));

            Intent intent;
            final boolean isSetKey = PreferenceData.getBooleanPref("ispasskeyset",
                    this);
            if (!isSetKey) {
                intent = new Intent(this, MenuActivity.class);
            } else {
                intent = new Intent(this, Base_LoginActivity.class);
            }
            Logcat.e(TAG, "startHomeActivity finish");

            startActivity(intent);
            finish();

        } catch (Exception e) {
            Logcat.e(TAG, "startHomeActivity error: " + e.toString());
        }
    }

    @Override
    protected void onDestroy() {

        // When the "hide_icon" preference is true, this activity's component is disabled by its
        // fully qualified name. The system then cannot start it until the component is enabled
        // again. DONT_KILL_APP keeps the running process alive during the change.
        if (PreferenceData.getBooleanPref("hide_icon", this)) {
            try {
                ComponentName componentToDisable = new ComponentName(
                        "com.lanlelix.SecretBox",
                        "com.lanlelix.SecretBox.SplashScreenActivity");

                getPackageManager().setComponentEnabledSetting(componentToDisable,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);

            } catch (Exception e) {
                Logcat.e(TAG, "Hide App Icon Error : " + e.toString());
            }
        }

        super.onDestroy();
    }

    /**
     * Second stage after MigrationProcess. It shows a non-cancellable progress dialog, and
     * doInBackground returns null at once. On the UI thread it then asks MediaMigrator to remove
     * the old directories and calls NormalExecution.
     */
    private class RecoverFile extends AsyncTask<Void, Integer, Integer> {
        ProgressDialog pd;

        protected void onPreExecute() {
            pd = new ProgressDialog(SplashScreenActivity.this);
            pd.setTitle(getString(R.string.please_wait));
            pd.setMessage(getString(R.string.recovering));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.show();
            super.onPreExecute();
        }

        protected Integer doInBackground(Void... params) {
            return null;
        }

        /**
         * A failure while removing the old directories is only logged, so NormalExecution still
         * runs.
         */
        protected void onPostExecute(Integer result) {
            if (pd != null && pd.isShowing())
                pd.dismiss();

            try {
                MediaMigrator.removeOldDirectories();
            } catch (Exception ex) {
                Logcat.e(TAG, "error: " + ex.toString());
            }
            NormalExecution();
            super.onPostExecute(result);
        }
    }

    /**
     * First migration stage. It deletes the whole SecretBox folder under SDCARD_PATH, including
     * the folders navigateNext just created, then calls MediaMigrator.Move off the UI thread. When
     * it finishes, it starts RecoverFile.
     */
    public class MigrationProcess extends AsyncTask<Void, Integer, Void> {
        Context mContext;
        ProgressDialog pd;

        protected void onPreExecute() {
            pd = new ProgressDialog(SplashScreenActivity.this);
            pd.setTitle(getString(R.string.processing_msg));
            pd.setCancelable(false);
            pd.show();
            // The context is captured on the UI thread in onPreExecute because doInBackground
            // passes it to MediaMigrator.Move.
            mContext = SplashScreenActivity.this;
            super.onPreExecute();
        }

        protected Void doInBackground(Void... strings) {
            Utility.deleteDirectory(new File(Global.SDCARD_PATH + "/SecretBox"));
            MediaMigrator.Move(mContext);
            return null;
        }

        protected void onPostExecute(Void aVoid) {
            if (pd != null && pd.isShowing())
                pd.dismiss();

            new RecoverFile().execute();
            super.onPostExecute(aVoid);
        }
    }

    /**
     * A non-empty "language" preference becomes the default Locale and the base context's resource
     * configuration. A missing or empty one is replaced with Locale.getDefault().toString(), for
     * example "en_US", which is stored but not applied in that call. Any exception is swallowed.
     */
    private void setLocale() {
        try {
            String countryCode = PreferenceData.getStringPref("language", this);
            if (countryCode != null && countryCode.length() > 0) {
                Locale locale = new Locale(countryCode);
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                getBaseContext().getResources().updateConfiguration(config,
                        getBaseContext().getResources().getDisplayMetrics());
            } else {
                Locale current = Locale.getDefault();
                countryCode = current.toString();
                PreferenceData.setStringPref("language", this, countryCode);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches version data for the service id on a background thread and decides on the UI thread.
     * Only a response with Error 0, isForceUpdate true and currentVer above this build's
     * versionCode shows the blocking dialog. A null response, a non-zero or absent Error, or any
     * exception falls through to checkUserStatus.
     */
    private void checkForVersion() {
        new AsyncTask<Void, Integer, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Logcat.e(TAG, "checkForVersion start");
                loadToast = new LoadToast(SplashScreenActivity.this);
                loadToast.setText(getString(R.string.checking_hidden_data));
                loadToast.setBackgroundColor(getResources().getColor(R.color.white));
                loadToast.setTextColor(getResources().getColor(R.color.blue_menu));
                loadToast.setProgressColor(getResources().getColor(R.color.blue_menu));
                loadToast.show();
            }

            @Override
            protected JSONObject doInBackground(Void... params) {
                // The current time in milliseconds makes each request's query string different.
                String path = "http://versions.example/API/CheckVersion.aspx?" + "IDService=" + getString(R.string.serviceId) + "&createdAt=" + System.currentTimeMillis();
                MobileArts_JSONParser jParser = new MobileArts_JSONParser();
                return jParser.getJSONFromUrl(path);
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                try {
                    loadToast.success();
                    Logcat.e("json result", String.valueOf(json));
                    // error starts at 1, so a response without an Error key counts as a failure;
                    // currServerVer starts at 0. For example, versionCode 5 with currentVer 7 and
                    // isForceUpdate true shows the dialog, while currentVer 5 or isForceUpdate
                    // false continues.
                    int currServerVer = 0, error = 1, appVersion;
                    boolean isForceUpdate = false;
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    appVersion = pInfo.versionCode;

                    if (json != null) {

                        if (json.has("Error"))
                            error = json.getInt("Error");

                        if (error == 0) {

                            if (json.has("currentVer"))
                                currServerVer = json.getInt("currentVer");

                            if (json.has("isForceUpdate"))
                                isForceUpdate = json.getBoolean("isForceUpdate");

                            if (isForceUpdate && appVersion < currServerVer) {

                                AlertDialog.Builder builder = new AlertDialog.Builder(SplashScreenActivity.this);
                                // The dialog cannot be dismissed by Back or an outside tap. Both
                                // buttons finish the activity, and neither continues to
                                // checkUserStatus.
                                builder.setCancelable(false);
                                builder.setMessage("App needs latest update.").setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        final String appPackageName = getPackageName();
                                        // Tries the market scheme first; if no activity handles
                                        // it, the ActivityNotFoundException branch opens the
                                        // store's web page for the same package instead.
                                        Uri uri = Uri.parse("market://details?id=" + appPackageName);
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                                        try {
                                            startActivity(goToMarket);
                                            finish();
                                        } catch (ActivityNotFoundException e) {
                                            startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                                            + appPackageName)));
                                            finish();
                                        }
                                    }
                                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        finish();
                                    }
                                });
                                builder.show();
                            } else {
                                Logcat.e(TAG, "checkForVersion finish: "
                                        + "else if(isForceUpdate && appVersion<currServerVer) ");
                                checkUserStatus();
                            }
                        } else {
                            checkUserStatus();
                        }
                    } else {
                        Logcat.e(TAG, "checkForVersion finish: "
                                + "else if(jsonObject !=null) ");
                        checkUserStatus();
                    }

                } catch (Exception e) {

                    Logcat.e(TAG, "checkForVersion finish catch: "
                            + e.getMessage());

                    // Any failure, such as a package lookup error or a wrongly typed JSON field,
                    // still ends the toast and continues to checkUserStatus.
                    loadToast.success();
                    checkUserStatus();

                }

                super.onPostExecute(json);

            }

        }.execute();
    }

    /**
     * Forwards each payment SDK broadcast to the tracker. PAYMENT_EVENT is sent as the event name,
     * and ERROR_MSG as its value when present, otherwise an empty string. Send errors are ignored.
     */
    private BroadcastReceiver mPaymentEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            try {

                final String message = intent.getStringExtra("PAYMENT_EVENT");
                String value = "";
                if (intent.hasExtra("ERROR_MSG")) {
                    value = intent.getStringExtra("ERROR_MSG");
                }

                Global.maTracker.sendEvent(message, value, new EventTrackerListener() {
                    @Override
                    public void onSendEventError(String Msg) {
                    }

                    @Override
                    public void onSendEventComplete(JSONObject json) {
                        Logcat.e(TAG, "Event sent successful: " + json.toString());

                    }
                }, context);


                Logcat.e(TAG, "receiver Got message: " + message);

                Logcat.e(TAG, "receiver Got value: " + value);

            } catch (Exception e) {
                Logcat.e(TAG, "receiver Exception: " + e.toString());
            }
        }

    };

    /**
     * Looks up the subscriber using the corrected phone number, the service id and the stored
     * language. This activity is passed in, and it implements lookupResult.
     */
    private void callLookup() {
        MobileArts_Lookup lookup = new MobileArts_Lookup();
        String phonenum = MobileArts_Billing.getCorrectedPhoneNumber(this);
        lookup.LookUpSubscriber(this, phonenum, getString(R.string.serviceId),
                PreferenceData.getStringPref("language", this), false);

    }

    /**
     * Maps the status to flags. 0 means premium and active, and 1 means premium but not active;
     * both continue to navigateNext. 2 or 3 clears both flags and opens the billing screen with
     * the payment receiver registered, so the flow then resumes in onActivityResult.
     */
    @Override
    public void lookupResult(int status, String Description) {
        Logcat.e(TAG, "User status: " + status + " description: " + Description);
        try {
            if (status == 0) {
                Utility.isPermiumUser = true;
                Utility.isActiveUser = true;
                navigateNext();

            } else if (status == 1) {
                Utility.isPermiumUser = true;
                Utility.isActiveUser = false;
                navigateNext();

            } else if (status == 2 || status == 3) {
                Utility.isPermiumUser = false;
                Utility.isActiveUser = false;

                LocalBroadcastManager.getInstance(this).registerReceiver(mPaymentEventReceiver,
                        new IntentFilter("Payment_SDK_Events"));
                Intent intent = new Intent(this, MobileArts_BillingActivity.class);
                startActivityForResult(intent, BILLING_CODE);

            } else {
                // Unknown status: let the user in
                Utility.isPermiumUser = true;
                Utility.isActiveUser = true;
                navigateNext();
            }
        } catch (Exception e) {
            // An exception in any branch also sets both flags to true and continues to
            // navigateNext.
            Utility.isPermiumUser = true;
            Utility.isActiveUser = true;
            navigateNext();
        }
    }
}
