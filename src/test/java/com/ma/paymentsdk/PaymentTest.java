/*
 * Runs the splash screen's payment branch under Robolectric against ApiServer, whose answers come
 * from a data file that each test may rewrite. The server rereads the file on every request, so a
 * rewrite takes effect from the next call. It listens on the http.proxyPort port, so the app's
 * HTTP requests reach it through the proxy setting. The static premium flags and lookUpStatus are
 * reset before each test because statics outlive a test within one JVM.
 */
package com.ma.paymentsdk;

import static com.lanlelix.SecretBox.VaultTest.await;
import static com.lanlelix.SecretBox.VaultTest.startedScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import apiserver.ApiServer;
import com.android.vending.billing.PlayStoreBillingService;
import com.lanlelix.SecretBox.MenuActivity;
import com.lanlelix.SecretBox.SplashScreenActivity;
import com.lanlelix.SecretBox.objects.Global;
import com.lanlelix.SecretBox.utils.Utility;
import com.ma.trackingsdk.MATracker;
import com.ma.trackingsdk.interfaces.EventTrackerListener;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences sdkPrefs = app.getSharedPreferences("MobileArts_PaymentSDK", 0);
    private Path data;
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        Global.SDCARD_PATH = folder.getRoot().getPath();
        Utility.isPermiumUser = Utility.isActiveUser = false;
        MobileArts_Lookup.lookUpStatus = 0;
        data = folder.newFile("api-data.txt").toPath();
        // Default rows: for service 12, CheckVersion answers currentVer 1 with no forced update.
        // For MSISDN 201001234567 on service 12, LookUP answers Status 0 and "Active".
        Files.write(data, Arrays.asList("service 12 1 false", "subscriber 201001234567 12 0 Active"));
        server = ApiServer.start(Integer.getInteger("http.proxyPort"), data);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private SplashScreenActivity start() {
        return Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    private void paid() {
        // Simulates a stored purchase, which is the flag getBillingStatus reads.
        sdkPrefs.edit().putBoolean("purchaseStatus", true).commit();
    }

    private static Dialog shownDialog() throws InterruptedException {
        return await(ShadowDialog::getLatestDialog);
    }

    @Test
    public void forcedUpdateAsksForTheUpdate() throws Exception {
        // Replaces the defaults with currentVer 2 and isForceUpdate true.
        Files.write(data, Arrays.asList("service 12 2 true"));
        SplashScreenActivity splash = start();
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertEquals("App needs latest update.", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Declining must finish the splash without opening another screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unpaidUserGetsTheBillingScreenItsEventsAndThenTheVault() throws Exception {
        SplashScreenActivity splash = start();
        Intent billing = await(() -> shadowOf(splash).getNextStartedActivity());
        assertEquals(MobileArts_BillingActivity.class.getName(), billing.getComponent().getClassName());
        List<String> events = new ArrayList<>();
        // Installed after the splash started but before the billing screen is built, so only that
        // screen's events are recorded.
        Global.maTracker = new MATracker(app, "session") {
            @Override
            public void sendEvent(String event, String value, EventTrackerListener listener, Context context) {
                events.add(event + "/" + value);
            }
        };
        Activity screen = Robolectric.buildActivity(MobileArts_BillingActivity.class, billing).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Limited_version_click/OK"), events);
        // Hands the billing screen's result code back, as Android would when it finishes, which
        // lets the splash go on to the menu.
        shadowOf(splash).receiveResult(billing, shadowOf(screen).getResultCode(), null);
        assertEquals(MenuActivity.class.getName(), startedScreen(splash));
        assertFalse(Utility.isPermiumUser);
    }

    @Test
    public void paidActiveSubscriberGoesOnAsPremium() throws Exception {
        paid();
        // getCorrectedPhoneNumber turns this into 201001234567, which matches the default
        // subscriber row, so the lookup answers Status 0.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+20 100 123-4567");
        assertEquals(MenuActivity.class.getName(), startedScreen(start()));
        assertTrue(Utility.isPermiumUser && Utility.isActiveUser);
    }

    @Test
    public void paidUserWithoutSubscriptionIsClearedAndSentToBilling() throws Exception {
        paid();
        // With no line number set, the phone number is empty and no row matches, so the server
        // falls back to Status 3 "Not subscribed".
        assertEquals(MobileArts_BillingActivity.class.getName(), startedScreen(start()));
        // The default is true here, so the check passes only if false was stored.
        assertFalse(sdkPrefs.getBoolean("purchaseStatus", true));
    }

    @Test
    public void lookupServerErrorLetsAPaidUserIn() throws Exception {
        paid();
        // Stopping the server makes each request fail, so the JSON parser returns null.
        server.stop(0);
        assertEquals(MenuActivity.class.getName(), startedScreen(start()));
        assertTrue(Utility.isPermiumUser && Utility.isActiveUser);
    }

    @Test
    public void googleWalletLookupAnswersNonActiveThroughPlayBilling() throws Exception {
        paid();
        sdkPrefs.edit().putString("Mode", "GoogleWallet").commit();
        // Binding the standard billing intent now yields PlayStoreBillingService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayStoreBillingService());
        assertEquals(MenuActivity.class.getName(), startedScreen(start()));
        assertTrue(Utility.isPermiumUser);
        assertFalse(Utility.isActiveUser);
    }

    @Test
    public void unsubscribedLookupWithBillingOffersTheUpgrade() throws Exception {
        SplashScreenActivity splash = start();
        // Consumes the splash's own first screen, so the later read gets the one opened from the
        // dialog.
        startedScreen(splash);
        // "555" matches no subscriber row, so the server answers Status 3. With the last argument
        // true, the test expects the upgrade dialog.
        new MobileArts_Lookup().LookUpSubscriber(splash, "555", "12", "en", true);
        AlertDialog dialog = (AlertDialog) shownDialog();
        assertEquals(app.getString(R.string.lookup_subscribe), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent last = shadowOf(splash).getNextStartedActivity();
        assertEquals(MobileArts_BillingActivity.class.getName(), last.getComponent().getClassName());
        // The extra marks this billing start as InsideApp.
        assertEquals("InsideApp", last.getStringExtra("FromWhere"));
    }
}
