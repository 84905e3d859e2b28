/*
 * Drives the app screen by screen until 50 quiet rounds pass in a row. A round is quiet when no
 * AsyncTask is running, no new dialog appeared and no new activity was started. Each new dialog's
 * message is printed. After a plain startActivity the new screen becomes the current one. A screen
 * started for a result is run, its result code is printed and handed back to the current screen,
 * which stays current.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;
import com.android.vending.billing.PlayStoreBillingService;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: launches the app as Android would, under Robolectric (its host here), with the API server
 * replacement (stubs/) behind the proxy setting and the Play billing stand-in bound, and prints each screen,
 * dialog message and LoadToast text that it reaches. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        HttpServer server = ApiServer.start(Integer.getInteger("http.proxyPort"), Paths.get("stubs/api-data.txt"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayStoreBillingService());
        // The launcher intent, as the home screen would send it.
        Activity screen = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        // Its active count tells whether an AsyncTask is still running.
        ThreadPoolExecutor background = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int dialogs = 0;
        // With the 20 ms sleep, 50 quiet rounds mean at least a second with nothing happening.
        for (int quiet = 0; quiet < 50; quiet++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            if (background.getActiveCount() > 0) quiet = 0;
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // dialogs counts those already printed, so each dialog is printed once.
            for (; dialogs < shown.size(); dialogs++, quiet = 0) {
                TextView message = shown.get(dialogs).findViewById(android.R.id.message);
                System.out.println("dialog: " + (message == null ? "" : message.getText()));
            }
            IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next == null) continue;
            quiet = 0;
            Activity started = open(next.intent);
            // A plain startActivity is recorded with request code -1.
            if (next.requestCode < 0) {
                screen = started;
            } else {
                // Lets the started screen set its result before the code is read.
                ShadowLooper.idleMainLooper();
                System.out.println("result: " + shadowOf(started).getResultCode());
                shadowOf(screen).receiveResult(next.intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
            }
        }
        server.stop(0);
    }

    private static Activity open(Intent intent) throws Exception {
        // The component's class is loaded by name and must be an Activity subclass.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        Activity activity = controller.get();
        System.out.println("screen: " + type.getSimpleName());
        // This check runs right after create, before start and resume, so text views attached
        // directly to the content frame during onCreate are printed with the LoadToast label.
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; content != null && i < content.getChildCount(); i++) {
            View child = content.getChildAt(i);
            if (child instanceof TextView) System.out.println("LoadToast: " + ((TextView) child).getText());
        }
        controller.start().postCreate(null).resume().visible();
        return activity;
    }
}
