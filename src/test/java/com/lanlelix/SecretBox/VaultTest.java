/*
 * Runs the splash screen under Robolectric with external storage redirected to a temporary folder
 * and the network forced off, then checks the files, preferences and next screen it leaves. Each
 * test seeds preferences or files first, builds the activity, and waits for background work
 * through await. await and startedScreen are public static so PaymentTest can reuse them.
 */
package com.lanlelix.SecretBox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.lanlelix.SecretBox.objects.Global;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    /**
     * A fresh folder for each test stands in for external storage, so no test sees another's
     * vault.
     */
    @Rule public TemporaryFolder sdcard = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Same file and mode (0 is MODE_PRIVATE) as PreferenceData, so tests seed and read the app's
     * preferences directly.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("SecretBox", 0);

    @Before
    public void offline() {
        Global.SDCARD_PATH = sdcard.getRoot().getPath();
        // No active network makes Utility.isOnline return false for these starts.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** Idles the main looper, as the background tasks finish, until found gives something. */
    public static <T> T await(Supplier<T> found) throws InterruptedException {
        // Makes up to 1000 tries with a 10 ms sleep, so roughly ten seconds plus looper time
        // before it gives up. Idling the looper runs results that background tasks posted.
        for (int i = 0; i < 1000; i++) {
            T value = found.get();
            if (value != null) return value;
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        throw new AssertionError("nothing came");
    }

    public static String startedScreen(Activity activity) throws InterruptedException {
        // getNextStartedActivity removes the intent it returns, so each call sees the next screen
        // started after the last one read.
        return await(() -> shadowOf(activity).getNextStartedActivity()).getComponent().getClassName();
    }

    private static byte[] write(String path, String text) throws Exception {
        File file = new File(Global.SDCARD_PATH + path);
        // Creates missing parents, so a test can place a file in a vault folder the app has not
        // made yet.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
        return text.getBytes();
    }

    private byte[] decrypt(byte[] stored) throws Exception {
        // The first 6 bytes must be the plain header and only the rest is ciphertext. It is
        // decrypted with the key and IV the app kept in preferences.
        assertEquals("SBENC1", new String(stored, 0, 6));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Flag 0 is Base64.DEFAULT, which also decodes the app's NO_WRAP text.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(prefs.getString("sKey", ""), 0), "AES"),
                new IvParameterSpec(Base64.decode(prefs.getString("iVKey", ""), 0)));
        return cipher.doFinal(stored, 6, stored.length - 6);
    }

    @Test
    public void offlineStartMakesTheVaultEncryptsOnceAndOpensTheMenu() throws Exception {
        // 13 plain bytes pad to one 16-byte block, so the stored file should be 6 + 16 = 22 bytes.
        byte[] plain = write("/SecretBox/Images/a.jpg", "holiday photo");
        String deviceLocale = Locale.getDefault().toString();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MenuActivity.class.getName(), startedScreen(splash));
        // The start must create these folders, including the hidden .temp ones for videos and
        // audios.
        for (String dir : new String[]{"Videos", ".temp/Videos", "Audios", ".temp/Audios", "Documents"}) {
            assertTrue(dir, new File(Global.SDCARD_PATH + "/SecretBox/" + dir).isDirectory());
        }
        File image = new File(Global.SDCARD_PATH + "/SecretBox/Images/a.jpg");
        byte[] stored = Files.readAllBytes(image.toPath());
        assertArrayEquals(plain, decrypt(stored));
        // The first start saves the device locale as the language.
        assertEquals(deviceLocale, prefs.getString("language", null));

        // A second start must leave the bytes unchanged, because the header makes the encryption
        // pass skip the file.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertArrayEquals(stored, Files.readAllBytes(image.toPath()));
    }

    @Test
    public void setPasskeyRoutesToLogin() throws Exception {
        prefs.edit().putBoolean("ispasskeyset", true).commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(Base_LoginActivity.class.getName(), startedScreen(splash));
    }

    @Test
    public void olderLayoutIsMigratedEncryptedAndRemoved() throws Exception {
        byte[] plain = write("/.SecretBox/Videos/clip.mp4", "old clip");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(MenuActivity.class.getName(), startedScreen(splash));
        // This start is expected to show exactly two dialogs.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertArrayEquals(plain, decrypt(Files.readAllBytes(new File(Global.SDCARD_PATH + "/SecretBox/Videos/clip.mp4").toPath())));
        assertFalse(new File(Global.SDCARD_PATH + "/.SecretBox").exists());
    }

    @Test
    public void savedLanguageIsApplied() {
        prefs.edit().putString("language", "fr").commit();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals("fr", splash.getBaseContext().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void hideIconDisablesTheLauncherOnDestroy() {
        prefs.edit().putBoolean("hide_icon", true).commit();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.destroy();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, SplashScreenActivity.class)));
    }
}
