/*
 * Stand-in for the ad SDK's core, which is not in this code and no registry serves. It is an SDK
 * that has started, with no ad server behind it: an ad check answers doNotShow() unless a test's
 * own call gave it an answer for that ad type. It keeps the last request so a test can read what
 * was asked. Logging goes to the Android log.
 */
package com.valdelin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ValdeLinSDK {

    private static final String TAG = "ValdeLin";

    private static final Map<String, Object> sAnswers = new HashMap<String, Object>();
    private static String sLastAdType;
    private static JSONObject sLastData;
    private static Bundle sLastStartedAd;

    public interface AdCheckCallback {
        void show(Bundle parameters);

        void doNotShow();

        void onError(Exception ex, JSONObject data);
    }

    public static boolean isInitialized() {
        return true;
    }

    public static void addInitializationCallback(NotifyCallback callback) {
        callback.onComplete();
    }

    public static void adCheck(Context context, String adType, JSONObject data, AdCheckCallback callback) {
        Object answer;
        synchronized (ValdeLinSDK.class) {
            sLastAdType = adType;
            sLastData = data;
            answer = sAnswers.get(adType);
        }
        if (answer instanceof Bundle) {
            callback.show((Bundle) answer);
        } else if (answer instanceof Exception) {
            callback.onError((Exception) answer, data);
        } else {
            callback.doNotShow();
        }
    }

    public static void startAd(Bundle parameters) {
        sLastStartedAd = parameters;
        logD("startAd " + parameters);
    }

    public static void trackAdError(Exception ex, JSONObject data) {
        logE("Ad error for " + data, ex);
    }

    public static void logE(String message) {
        Log.e(TAG, message);
    }

    public static void logE(String message, Throwable tr) {
        Log.e(TAG, message, tr);
    }

    public static void logW(String message) {
        Log.w(TAG, message);
    }

    public static void logD(String message) {
        Log.d(TAG, message);
    }

    // For tests: what the next ad checks of a type answer (a Bundle shows, an Exception fails,
    // null answers doNotShow), and what was asked and started last.
    public static synchronized void setAnswer(String adType, Object answer) {
        sAnswers.put(adType, answer);
    }

    public static synchronized void reset() {
        sAnswers.clear();
        sLastAdType = null;
        sLastData = null;
        sLastStartedAd = null;
    }

    public static synchronized String getLastAdType() {
        return sLastAdType;
    }

    public static synchronized JSONObject getLastData() {
        return sLastData;
    }

    public static synchronized Bundle getLastStartedAd() {
        return sLastStartedAd;
    }
}
