/*
 * Static app-wide state: the storage root that file paths build on (tests reassign it), and the
 * tracker.
 */
package com.lanlelix.SecretBox.objects;

import android.os.Environment;

import com.ma.trackingsdk.MATracker;

public class Global {
    public static String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static MATracker maTracker;
}
