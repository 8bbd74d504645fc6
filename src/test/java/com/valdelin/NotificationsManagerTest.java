/*
 * Tests how NotificationsManager records triggers and runs a check. Triggers are stored only once
 * a receiver class is set. check sends the stored triggers that are not under blackout in a
 * "Notification" request, starts the ad that comes back and records the time of the check. Every
 * path, including a failed request, a blackout on DEVELOPER_NOTIFICATIONS and a disabled SDK,
 * calls the NotifyCallback exactly once, which the counter in completed[0] proves.
 */
package com.valdelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationsManagerTest {

    private Context context;
    /**
     * A one-element array lets the anonymous callback raise a count that the test reads after each
     * check.
     */
    private final int[] completed = new int[1];
    private final NotifyCallback callback = new NotifyCallback() {
        public void onComplete() {
            completed[0]++;
        }
    };

    @Before
    public void setUp() {
        ValdeLinSDK.reset();
        TapSettings.reset();
        context = RuntimeEnvironment.getApplication();
        NotificationsManager.initialize(context, true);
    }

    @Test
    public void checkSendsTheTriggersNotInBlackoutAndStartsTheAd() throws Exception {
        NotificationsManager.trigger(context, "x");
        // With no notification receiver class set, trigger writes nothing to the
        // ValdeLin.NotificationTriggers preferences.
        assertTrue(context.getSharedPreferences("ValdeLin.NotificationTriggers", 0).getAll().isEmpty());

        TapSettings.setNotificationReceiverClass("com.example.Receiver");
        NotificationsManager.trigger(context, "x");
        NotificationsManager.trigger(context, "y");
        // "y" is blacked out for the next minute, so only "x" goes into the request.
        TapSettings.setEventBlackout("y", System.currentTimeMillis() + 60000);
        Bundle ad = new Bundle();
        ValdeLinSDK.setAnswer("Notification", ad);

        NotificationsManager.check(context, callback);
        assertEquals("Notification", ValdeLinSDK.getLastAdType());
        JSONObject triggers = ValdeLinSDK.getLastData().getJSONObject("notificationTriggers");
        assertTrue(triggers.has("x"));
        assertFalse(triggers.has("y"));
        // The very Bundle that was answered is the one started, so it reaches the ad launch as is.
        assertSame(ad, ValdeLinSDK.getLastStartedAd());
        assertTrue(TapSettings.getLastNotificationCheck() > 0);
        assertEquals(1, completed[0]);
    }

    @Test
    public void everyBranchCompletesTheCallback() {
        NotificationsManager.check(context, callback);
        // With no triggers stored, the request data is an empty JSON object, and the check still
        // counts as done.
        assertEquals("{}", ValdeLinSDK.getLastData().toString());
        assertTrue(TapSettings.getLastNotificationCheck() > 0);
        assertEquals(1, completed[0]);

        TapSettings.reset();
        ValdeLinSDK.setAnswer("Notification", new Exception("server down"));
        NotificationsManager.check(context, callback);
        // A failed request leaves the check time at 0, yet the callback still completes.
        assertEquals(0, TapSettings.getLastNotificationCheck());
        assertEquals(2, completed[0]);

        ValdeLinSDK.reset();
        // A blackout on DEVELOPER_NOTIFICATIONS skips the request altogether, so no ad type is
        // recorded.
        TapSettings.setEventBlackout("DEVELOPER_NOTIFICATIONS", System.currentTimeMillis() + 60000);
        NotificationsManager.check(context, callback);
        assertNull(ValdeLinSDK.getLastAdType());
        assertEquals(3, completed[0]);

        // With the SDK disabled, check only completes the callback.
        TapSettings.setSDKEnabled(false);
        NotificationsManager.check(context, callback);
        assertEquals(4, completed[0]);
    }
}
