/*
 * Plain stand-in for the tracking SDK's tracker (the tracking service can't be had here):
 * sendEvent sends nothing and answers the listener with the session id, the event and the value.
 */
package com.ma.trackingsdk;

import android.content.Context;

import com.ma.trackingsdk.interfaces.EventTrackerListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MATracker {
    private final String sessionId;

    public MATracker(Context context, String sessionId) {
        this.sessionId = sessionId;
    }

    public void sendEvent(String event, String value, EventTrackerListener listener, Context context) {
        try {
            listener.onSendEventComplete(new JSONObject().put("sessionId", sessionId).put("event", event).put("value", value));
        } catch (JSONException e) {
            listener.onSendEventError(e.toString());
        }
    }
}
