/*
 * Stand-in for the BugSense crash-reporting client, which no registry serves. There is no crash
 * server here: each call writes one log line with its arguments.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {

    private static final String TAG = "BugSenseHandler";

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i(TAG, "initAndStartSession " + apiKey);
    }

    public static void setUserIdentifier(String userIdentifier) {
        Log.i(TAG, "setUserIdentifier " + userIdentifier);
    }

    /**
     * Keeps nothing, unlike BugSense, which attaches this pair to later crash reports.
     */
    public static void addCrashExtraData(String key, String value) {
        Log.i(TAG, "addCrashExtraData " + key + "=" + value);
    }

    public static void closeSession(Context context) {
        Log.i(TAG, "closeSession");
    }
}
