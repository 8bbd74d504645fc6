/*
 * Tests BaseAnalytics behaviour through RecordingAnalytics, LogAnalytics, the MixPanel wrapper and
 * UploadAnalyticsService. clearLog empties the static RecordingAnalytics log before each test, and
 * logged gathers every Robolectric log message under a tag so tests can search what the classes
 * logged. The Mixpanel test reads the library's own events database, polling because the library
 * stores events on another thread. The upload-service test polls until the wake lock is released
 * and an upload was logged.
 */
package com.tellerel.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.tellerel.analytics.mixpanel.MixPanel;
import com.tellerel.base.infrastructure.AppState;
import com.tellerel.base.infrastructure.CustomApplication;
import com.tellerel.base.parameters.JsonApplicationParameters;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearLog() {
        RecordingAnalytics.log.setLength(0);
    }

    /**
     * Ends every message with a newline so multi-line expectations can be matched with contains.
     */
    private static String logged(String tag) {
        StringBuilder result = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            result.append(item.msg).append('\n');
        return result.toString();
    }

    @Test
    public void eventsAreCleanedTaggedOnceAndWithStatus() {
        // initialize(null) sets the instance up with no key.
        BaseAnalytics analytics = new RecordingAnalytics().setContext(context).initialize(null);
        Map<String, String> attributes = new HashMap<>();
        attributes.put("screen", "killer");
        attributes.put("empty", "");
        attributes.put("", "orphan");
        // Only screen=killer reaches the log: the attribute with an empty value and the one with
        // an empty key are dropped.
        analytics.tagEvent("open", attributes);
        // A second tagEventOnce for the same name is not logged, so "first{}" appears once.
        analytics.tagEventOnce("first").tagEventOnce("first");
        analytics.tagEventWithStatus("kill", "done");
        assertEquals("open{screen=killer};first{};kill{status=done};", RecordingAnalytics.log.toString());
        assertTrue(analytics.isEventTaggedOnce("first"));

        final boolean[] ran = new boolean[1];
        // The callback has already run when upload returns, since ran is checked straight after.
        analytics.upload(() -> ran[0] = true);
        assertTrue(ran[0]);

        new LogAnalytics().setContext(context).tagEvent("logged", attributes);
        // LogAnalytics writes the event and then each attribute on "* " lines under its canonical
        // class name as tag.
        assertTrue(logged(LogAnalytics.class.getCanonicalName()).contains("* Event: logged\n* screen: killer\n"));
    }

    @Test
    public void criticalEventsReachLocalyticsOnlyWithAKey() {
        // Without a key, a critical event writes nothing under the LocalyticsSession tag.
        new RecordingAnalytics().setContext(context).initialize(null).tagEvent("crash", true);
        assertEquals("", logged("LocalyticsSession"));

        new RecordingAnalytics().setContext(context).initialize("loc-key").tagEvent("crash", true);
        String sent = logged("LocalyticsSession");
        // With a key, the upload line carries the key, the event name and the application tags,
        // including uid.
        assertTrue(sent, sent.contains("upload loc-key: crash {"));
        assertTrue(sent, sent.contains("uid=" + ApplicationInfoHelper.getDeviceHashID(context)));
    }

    /** What the Mixpanel library queued in its own database to send. */
    private String storedMixpanelEvents() {
        // Returns empty while the database file does not exist; a SQLiteException, such as the
        // events table not yet existing, is swallowed so the caller just polls again.
        java.io.File file = context.getDatabasePath("mixpanel");
        if (!file.exists())
            return "";
        StringBuilder events = new StringBuilder();
        try (android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.openDatabase(file.getPath(), null, 0);
                android.database.Cursor cursor = db.rawQuery("SELECT data FROM events", null)) {
            while (cursor.moveToNext())
                events.append(cursor.getString(0));
        } catch (android.database.sqlite.SQLiteException notYet) {
        }
        return events.toString();
    }

    @Test
    public void mixPanelForwardsToTheMixpanelLibrary() throws Exception {
        // Events from a MixPanel initialized without a token must never be stored; the final
        // assertion checks "ignored" is absent.
        new MixPanel().setContext(context).initialize(null).identify("nobody").tagEvent("ignored");
        MixPanel mixPanel = (MixPanel) new MixPanel().setContext(context).initialize("mp-token");
        mixPanel.identify("device-1").registerSuperProperties(new JSONObject("{\"plan\":\"free\"}"));
        mixPanel.tagEvent("battery_checked");

        // getInstance gives the library's instance for this token, so the id and super properties
        // set through the wrapper can be read back.
        MixpanelAPI api = MixpanelAPI.getInstance(context, "mp-token");
        assertEquals("device-1", api.getDistinctId());
        assertEquals("free", api.getSuperProperties().getString("plan"));
        String events = "";
        // Polls up to 200 times with 25 ms sleeps, about 5 seconds, until the event is stored.
        for (int i = 0; i < 200 && !events.contains("battery_checked"); i++) {
            Thread.sleep(25);
            events = storedMixpanelEvents();
        }
        assertTrue(events, events.contains("battery_checked"));
        assertFalse(events.contains("ignored"));
    }

    @Test
    public void uploadServiceUploadsAwakeAndReturnsOnTheCallback() throws Exception {
        // Makes the application use RecordingAnalytics, so the service's upload shows up in the
        // static log.
        AppState.set((CustomApplication) context, JsonApplicationParameters.class, RecordingAnalytics.class);
        long start = System.currentTimeMillis();
        Robolectric.buildService(UploadAnalyticsService.class, new Intent()).create().startCommand(0, 1);
        // Keeps waiting while no wake lock exists yet, one is still held, or no upload was logged,
        // for at most 1000 sleeps of 10 ms.
        for (int i = 0; i < 1000 && (ShadowPowerManager.getLatestWakeLock() == null || ShadowPowerManager.getLatestWakeLock().isHeld()
                || !RecordingAnalytics.log.toString().contains("upload")); i++)
            Thread.sleep(10);
        assertTrue(System.currentTimeMillis() - start < 10000);
        // "(awake)" means the latest wake lock was held while upload ran.
        assertTrue(RecordingAnalytics.log.toString(), RecordingAnalytics.log.toString().contains("upload(awake);"));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
