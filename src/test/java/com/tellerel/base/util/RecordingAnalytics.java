/*
 * Subclasses LogAnalytics and appends every lifecycle, tag, identify and super-property call to
 * one static log, so tests can compare the exact call sequence as a string. The log is shared, so
 * callers must clear it between tests.
 */
package com.tellerel.base.util;

import android.os.PowerManager;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Map;

/** An analytics class as an app supplies it; every call is written to one log that tests read. */
public class RecordingAnalytics extends LogAnalytics {
    public static final StringBuilder log = new StringBuilder();

    @Override
    public BaseAnalytics open() { log.append("open;"); return this; }

    @Override
    public BaseAnalytics close() { log.append("close;"); return this; }

    @Override
    public BaseAnalytics upload() {
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Marks whether the latest wake lock was held at upload time, which lets the service test
        // check that the upload ran awake.
        log.append("upload").append(lock != null && lock.isHeld() ? "(awake);" : ";");
        return this;
    }

    @Override
    protected void internalTagEvent(String event, Map<String, String> attributes) {
        // TreeMap sorts the keys, so the logged text does not depend on the order of the incoming
        // map.
        log.append(event).append(new java.util.TreeMap<>(attributes)).append(';');
    }

    @Override
    public BaseAnalytics identify(String id) { log.append("identify ").append(id).append(';'); return this; }

    /**
     * Logs only whether the properties contain uid, not their values.
     */
    @Override
    public BaseAnalytics registerSuperProperties(JSONObject json) { log.append("super ").append(json.has("uid")).append(';'); return this; }
}
