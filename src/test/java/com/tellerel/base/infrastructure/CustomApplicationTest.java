/*
 * Drives the Robolectric application through its lifecycle and getters. setUp writes a
 * parameters.json with a crash key and debug on, resets class-wide state through AppState with
 * RecordingAnalytics, and empties that class's static log. The tests then check three things: the
 * crash-reporting calls seen as BugSenseHandler log lines, that analytics identification and the
 * notification engine happen only once, and the debug id format, command manager identity and
 * wake-lock pairing. RecordingAnalytics.log and Engine.built are static and shared, so each is
 * reset before it is asserted on.
 */
package com.tellerel.base.infrastructure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;

import com.tellerel.base.notification.NotificationDetail;
import com.tellerel.base.notification.NotificationEngine;
import com.tellerel.base.parameters.JsonApplicationParameters;
import com.tellerel.base.rule.BusinessRequirement;
import com.tellerel.base.util.ApplicationInfoHelper;
import com.tellerel.base.util.RecordingAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.FileWriter;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    private CustomApplication app;

    /**
     * Stub engine whose only behaviour is counting initialize calls in the static built counter,
     * so a test can tell how many times the application built one.
     */
    public static class Engine implements NotificationEngine {
        static int built;

        /**
         * Returns this, so a caller that keeps the result keeps the very instance that was
         * counted.
         */
        public NotificationEngine initialize(Context context) { built++; return this; }
        public void uninitialize() {}
        public String getClickedIntentAction() { return null; }
        public String getCancelIntentAction() { return null; }
        public String getAlarmIntentAction() { return null; }
        public void registerBusinessRules(Map<Integer, BusinessRequirement<Context>> businessRules) {}
        public NotificationDetail getShowingNotification(int id) { return null; }
        public void displayNotification(NotificationDetail notificationDetail) {}
        public void update(NotificationDetail notificationDetail) {}
        public void displayPendingNotifications() {}
        public void displayScheduledNotification(int iteration) {}
        public int getDisplayIterationForScheduled(int singletonId) { return 0; }
        public void cancelScheduledNotification(int iteration) {}
        public void cancelNotification(int id) {}
        public void cancelNotification(String tag) {}
        public void cancelNotification(int id, String tag) {}
    }

    @Before
    public void setUp() throws Exception {
        // The cast requires the Robolectric test application to be a CustomApplication.
        app = (CustomApplication) RuntimeEnvironment.getApplication();
        // Supplies the crash key the first test expects in the log and the debug flag that isDebug
        // must report as true.
        try (FileWriter writer = new FileWriter(new java.io.File(app.getFilesDir(), "parameters.json"))) {
            writer.write("{\"bugsense_key\":\"bs-key\",\"analytics_key\":\"\",\"debug\":\"true\"}");
        }
        AppState.set(app, JsonApplicationParameters.class, RecordingAnalytics.class);
        // The log is static, so without clearing it entries from earlier tests would break the
        // exact-string comparison in the analytics test.
        RecordingAnalytics.log.setLength(0);
    }

    /**
     * True if any BugSenseHandler log entry equals the message exactly; these entries are the only
     * view the test has of the crash-reporting calls.
     */
    private boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BugSenseHandler"))
            if (item.msg.equals(message))
                return true;
        return false;
    }

    @Test
    public void crashReportingStartsWithTheKeyAndStopsOnTerminate() {
        app.onCreate();
        // Computed with the same helper, so the user identifier and crash extra data can be
        // compared against it.
        String hash = ApplicationInfoHelper.getDeviceHashID(app);
        assertTrue(logged("initAndStartSession bs-key"));
        assertTrue(logged("setUserIdentifier " + hash));
        assertTrue(logged("addCrashExtraData uid=" + hash));
        app.onTerminate();
        assertTrue(logged("closeSession"));
    }

    @Test
    public void analyticsAreIdentifiedOnceAndTheEngineBuiltOnce() {
        assertNotNull(app.getAnalytics());
        assertNotNull(app.getAnalytics());
        // Two getAnalytics calls yet one identify and one super-property entry shows setup runs
        // only on first use; "super true" means the registered JSON had a uid key.
        assertEquals("identify " + app.getDeviceHashId() + ";super true;", RecordingAnalytics.log.toString());

        // Reset because built is static and another test may already have raised it.
        Engine.built = 0;
        app.setNotificationEngineClass(Engine.class);
        NotificationEngine engine = app.getNotificationEngine();
        assertSame(engine, app.getNotificationEngine());
        assertEquals(1, Engine.built);
    }

    @Test
    public void debugDisplayIdAndWakeLock() {
        assertTrue(app.isDebug());
        String id = app.getDeviceHashId();
        // The display form puts one character between each pair of id characters, so a
        // 10-character id gives 19, and its first three characters are the first two id characters
        // joined by a space.
        assertEquals(id.length() * 2 - 1, app.getDeviceHashIdForDisplay().length());
        assertEquals(id.charAt(0) + " " + id.charAt(1), app.getDeviceHashIdForDisplay().substring(0, 3));
        assertSame(app.getCommandManager(), app.getCommandManager());

        // ShadowPowerManager keeps the most recently created wake lock, which here is the one the
        // application acquired.
        app.acquireWakeLock();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        app.releaseWakeLock();
        assertFalse(lock.isHeld());
        // A second release with nothing held must not throw.
        app.releaseWakeLock();
    }
}
