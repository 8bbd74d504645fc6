/*
 * Stand-in for the ad SDK's settings, which come from its server and are not rebuilt here. The SDK
 * is enabled and registered, no event is in blackout and no notification receiver class is set,
 * unless a test's own call changes that.
 */
package com.valdelin;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TapSettings {

    private static boolean sSDKEnabled = true;
    private static boolean sRegistered = true;
    private static final Map<String, Long> sBlackouts = new HashMap<String, Long>();
    private static long sLastNotificationCheck;
    private static String sNotificationReceiverClass;

    public static synchronized boolean isSDKEnabled() {
        return sSDKEnabled;
    }

    public static synchronized boolean isRegistered() {
        return sRegistered;
    }

    /**
     * The time a blackout for the event ends, or -1 when there is none.
     */
    public static synchronized long getEventBlackout(String event) {
        Long end = sBlackouts.get(event);
        return end == null ? -1 : end;
    }

    public static synchronized void setLastNotificationCheck(Context context, long time) {
        sLastNotificationCheck = time;
    }

    public static synchronized String getNotificationReceiverClass() {
        return sNotificationReceiverClass;
    }

    // For tests.
    public static synchronized long getLastNotificationCheck() {
        return sLastNotificationCheck;
    }

    public static synchronized void setSDKEnabled(boolean enabled) {
        sSDKEnabled = enabled;
    }

    public static synchronized void setRegistered(boolean registered) {
        sRegistered = registered;
    }

    public static synchronized void setEventBlackout(String event, long end) {
        sBlackouts.put(event, end);
    }

    public static synchronized void setNotificationReceiverClass(String className) {
        sNotificationReceiverClass = className;
    }

    public static synchronized void reset() {
        sSDKEnabled = true;
        sRegistered = true;
        sBlackouts.clear();
        sLastNotificationCheck = 0;
        sNotificationReceiverClass = null;
    }
}
