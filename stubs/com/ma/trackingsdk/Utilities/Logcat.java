/* Plain stand-in for the tracking SDK's log switch (the tracking SDK can't be had here). */
package com.ma.trackingsdk.Utilities;

public class Logcat {
    public static boolean ALLOW_LOG = true;
}
