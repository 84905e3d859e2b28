/* Plain stand-in for the Adjust attribution SDK (com.adjust.sdk:adjust-android is not served here): it records nothing. */
package com.adjust.sdk;

public class Adjust {
    public static void onResume() {
    }

    public static void onPause() {
    }
}
