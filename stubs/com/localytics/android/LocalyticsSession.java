/*
 * Stand-in for the Localytics analytics session, which no registry serves. Tagged events wait in
 * the session until upload(), which sends nothing and logs each event it would send.
 */
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalyticsSession {

    private static final String TAG = "LocalyticsSession";

    private final String mKey;
    private final List<String> mPending = new ArrayList<String>();

    /**
     * The context is ignored and events live only in memory, unlike Localytics, which stores them
     * on the device.
     */
    public LocalyticsSession(Context context, String key) {
        mKey = key;
    }

    public void open() {
        Log.d(TAG, "open " + mKey);
    }

    public void tagEvent(String event, Map<String, String> attributes) {
        mPending.add(event + " " + new HashMap<String, String>(attributes));
    }

    public void close() {
        Log.d(TAG, "close " + mKey);
    }

    public void upload() {
        for (String event : mPending) {
            Log.i(TAG, "upload " + mKey + ": " + event);
        }
        mPending.clear();
    }
}
