/* Plain stand-in for the tracking SDK's listener (the tracking SDK can't be had here). */
package com.ma.trackingsdk.interfaces;

import org.json.JSONObject;

public interface EventTrackerListener {
    void onSendEventError(String Msg);

    void onSendEventComplete(JSONObject json);
}
