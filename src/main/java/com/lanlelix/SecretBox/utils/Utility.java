/*
 * Static helpers for the vault: a network check, payment preference setup, folders under the
 * storage root, and in-place file encryption. The AES key and IV are 16 random bytes each, made
 * once and kept in preferences. initializeCrypto builds one shared cipher from them, and
 * encryptFileFromGivenDirectory reuses that cipher for every file, so initializeCrypto has to run
 * first. Encrypted files start with a plain header, which lets repeated passes skip them.
 */
package com.lanlelix.SecretBox.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.lanlelix.SecretBox.R;
import com.lanlelix.SecretBox.objects.Global;
import com.lanlelix.SecretBox.objects.PreferenceData;
import com.ma.paymentsdk.utilities.MobileArts_PreferenceData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Utility {
    private static final String TAG = "Utility";
    /** Starts every encrypted file, so that a later start leaves it alone. */
    private static final byte[] ENCRYPTED_HEADER = "SBENC1".getBytes();
    private static Cipher cipher;

    public static boolean isPermiumUser;
    public static boolean isActiveUser;

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null active network, as the tests set, reads as offline.
        return info != null && info.isConnected();
    }

    public static void setPaymentValues(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM operator code is stored as key_plmn in the payment SDK's preferences. The vendor
        // id below is what MobileArts_Billing.getSDKVendor reads back.
        MobileArts_PreferenceData.setStringPref("key_plmn", context, tm.getSimOperator());
        MobileArts_PreferenceData.setStringPref("IDSDKVendor", context, context.getString(R.string.sdk_vendor_id));
    }

    public static void createDirectories(String path) {
        // path is appended to SDCARD_PATH, so it must begin with "/"; mkdirs also makes any
        // missing parents.
        new File(Global.SDCARD_PATH + path).mkdirs();
    }

    public static void deleteDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            // Children go first because File.delete fails on a non-empty directory. A plain file
            // lists as null and is deleted directly.
            for (File child : children) deleteDirectory(child);
        }
        dir.delete();
    }

    public static byte[] getsKey(Context context) {
        return keptRandomBytes("sKey", context);
    }

    public static byte[] getiVKey(Context context) {
        return keptRandomBytes("iVKey", context);
    }

    private static byte[] keptRandomBytes(String key, Context context) {
        String kept = PreferenceData.getStringPref(key, context);
        // A kept value is reused, so every later run encrypts with the same key and IV as the
        // first.
        if (kept.length() > 0) return Base64.decode(kept, Base64.NO_WRAP);
        // 16 bytes fits both an AES-128 key and a CBC IV of one block.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        PreferenceData.setStringPref(key, context, Base64.encodeToString(bytes, Base64.NO_WRAP));
        return bytes;
    }

    public static void initializeCrypto(Context context) {
        try {
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(getsKey(context), "AES"),
                    new IvParameterSpec(getiVKey(context)));
        } catch (Exception e) {
            Logcat.e(TAG, "initializeCrypto: " + e);
        }
    }

    /** Encrypts each plain file of dir in place; type is the media kind (0 images, 1 videos, 2 audios, 3 documents). */
    public static void encryptFileFromGivenDirectory(String dir, int type, Context context) {
        File[] files = new File(dir).listFiles();
        if (files == null) return;
        for (File file : files) {
            if (!file.isFile() || isEncrypted(file)) continue;
            // The side file leaves the original whole until encryption succeeds. On failure the
            // side file is removed and the original stays plain.
            File encrypted = new File(file.getPath() + ".tmp");
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(encrypted)) {
                // The header is written straight to out, outside the cipher, so isEncrypted can
                // read it as plain bytes.
                out.write(ENCRYPTED_HEADER);
                OutputStream cipherOut = new CipherOutputStream(out, cipher);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) cipherOut.write(buffer, 0, n);
                // close runs doFinal, which pads the tail and resets the cipher to the same key
                // and IV for the next file. For example, 13 plain bytes become one 16-byte block,
                // so 22 bytes are stored.
                cipherOut.close();
            } catch (Exception e) {
                Logcat.e(TAG, "encrypt " + file + ": " + e);
                encrypted.delete();
                continue;
            }
            encrypted.renameTo(file);
        }
    }

    private static boolean isEncrypted(File file) {
        byte[] head = new byte[ENCRYPTED_HEADER.length];
        try (InputStream in = new FileInputStream(file)) {
            // A file shorter than the header, or one that can't be read, counts as not encrypted.
            return in.read(head) == head.length && Arrays.equals(head, ENCRYPTED_HEADER);
        } catch (Exception e) {
            return false;
        }
    }
}
