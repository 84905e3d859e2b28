/*
 * Error logging that reaches Android's log only while SB_ALLOW_LOG is true.
 */
package com.lanlelix.SecretBox.utils;

import android.util.Log;

public class Logcat {
    public static boolean SB_ALLOW_LOG = true;

    public static void e(String tag, String msg) {
        if (SB_ALLOW_LOG) Log.e(tag, msg);
    }
}
