/*
 * Records named notification triggers with the time each fired in private SharedPreferences, and
 * on check sends the pending ones to the SDK's "Notification" ad check. trigger stores or
 * overwrites one timestamp per name. check collects every stored entry that is not in an event
 * blackout, wraps them under notificationTriggers and requests the check. Both lazily call
 * initialize, which caches the preferences in static state once unless forced. Each path that ends
 * inside check calls the callback, and so do each of the three ad-check responses.
 */
package com.valdelin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsManager {

    static void initialize(Context context) {
        initialize(context, false);
    }

    /**
     * A forced call fetches the preferences again. A null application context leaves sInitialized
     * false, so check then completes at once and trigger returns.
     */
    static void initialize(Context context, boolean force) {
        if (!sInitialized || force) {
            Context appContext = context.getApplicationContext();
            if (appContext != null) {
                mPreferences = appContext.getSharedPreferences("ValdeLin.NotificationTriggers", Context.MODE_PRIVATE);
                sInitialized = true;
            }
        }
    }

    static void check(final Context context, final NotifyCallback callback)
    {
        // Initialize preferences if not yet done so
        initialize(context);

        // Nothing is checked, but the callback still completes.
        if (!sInitialized || !TapSettings.isSDKEnabled() || !TapSettings.isRegistered()) {
            callback.onComplete();
            return;
        }
        Map<String, Long> notifications = new HashMap<String, Long>();
        try {

            // Each value is expected to be the Long written by trigger. Any failure, such as a
            // value of another type failing the cast, clears every stored trigger, but entries
            // gathered before the failure are still sent.
            Map<String, ?> keys = mPreferences.getAll();
            if (keys != null) {
                for(Map.Entry<String, ?> entry : keys.entrySet()) {
                    final long eventBlackoutEnd = TapSettings.getEventBlackout(entry.getKey());
                    // A blackout end of -1 means no blackout. Otherwise the entry is skipped while
                    // now is at or before the end: with an end of 1000 ms, now = 1000 skips the
                    // entry and now = 1001 includes it.
                    if (eventBlackoutEnd != -1 && System.currentTimeMillis() <= eventBlackoutEnd) {
                        ValdeLinSDK.logD(String.format("Processing for %s skipped because it in blackout until %s",
                                entry.getKey(),
                                new SimpleDateFormat("MM-dd-yy HH:mm:ss").format(new Date(eventBlackoutEnd))));
                        continue;
                    }
                    notifications.put(entry.getKey(), (Long)entry.getValue());
                }
            }
        }
        catch (Exception ex)
        {
            ValdeLinSDK.logE("Failed loading notification triggers. They will be cleared", ex);
            try {
                mPreferences.edit().clear().commit();
            } catch (Exception clearException) {
                ValdeLinSDK.logE("Failed clearing notification triggers", clearException);
            }
        }
        JSONObject extras = null;
        // With no pending triggers, an empty request still goes out, unless the
        // DEVELOPER_NOTIFICATIONS blackout is active, in which case extras stays null and the
        // callback completes without a check.
        if (notifications.size() > 0)
        {
            try {
                JSONObject triggers = new JSONObject();
                for (Map.Entry<String, Long> entry : notifications.entrySet()) {
                    triggers.put(entry.getKey(), entry.getValue());
                }

                extras = new JSONObject();
                extras.put("notificationTriggers", triggers);
            }
            catch (JSONException ex) {
                ValdeLinSDK.logE("Failed to add data settings to contextual ad trigger data", ex);
            }
        }
        else
        {
            final long eventBlackoutEnd = TapSettings.getEventBlackout("DEVELOPER_NOTIFICATIONS");
            if (eventBlackoutEnd != -1 && System.currentTimeMillis() <= eventBlackoutEnd) {
                // Notifications blackout period not met - no adCheck should be done
            }
            else {
                extras = new JSONObject();
            }
        }
        if (extras != null) {
            ValdeLinSDK.adCheck(context, "Notification", extras, new ValdeLinSDK.AdCheckCallback() {
                @Override
                public void show(Bundle parameters) {
                    // The check time is recorded on show and doNotShow but not on error.
                    TapSettings.setLastNotificationCheck(context, System.currentTimeMillis());

                    ValdeLinSDK.startAd(parameters);
                    callback.onComplete();
                }
                @Override
                public void doNotShow() {
                    TapSettings.setLastNotificationCheck(context, System.currentTimeMillis());
                    callback.onComplete();
                }
                @Override
                public void onError(Exception ex, JSONObject data) {
                    ValdeLinSDK.trackAdError(ex, data);
                    callback.onComplete();
                }
            });
        }
        else {
            callback.onComplete();
        }
    }

    /**
     * A missing receiver class is logged and stores nothing; this is checked before the
     * initialized and enabled test. Firing the same name again overwrites its time with the newer
     * one, in epoch milliseconds, and commit writes it synchronously.
     */
    static void trigger(final Context context, final String notificationName)
    {
        // Initialize preferences if not yet done so
        initialize(context);

        final String receiverClass = TapSettings.getNotificationReceiverClass();
        if (receiverClass == null) {
            ValdeLinSDK.logE("Missing notification receiver class in application manifest");
            return;
        }

        if (!sInitialized || !TapSettings.isSDKEnabled()) {
            return;
        }

        mPreferences.edit().putLong(notificationName, System.currentTimeMillis()).commit();
    }

    /**
     * Static state shared by every caller in the process; mPreferences is non-null whenever
     * sInitialized is true.
     */
    private static boolean sInitialized = false;
    private static SharedPreferences mPreferences;
}
