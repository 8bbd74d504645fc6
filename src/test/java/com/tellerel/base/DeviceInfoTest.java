/*
 * Checks DeviceInfo's text report, memory sizes, root check, settings flags and recent task list
 * under Robolectric. Each test flips a result by changing shadow build tags, secure settings or
 * recent tasks.
 */
package com.tellerel.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void reportsTheDevice() {
        DeviceInfo info = new DeviceInfo(context);
        String report = info.getDeviceInfo();
        // The report opens with a version line and carries the model among its newline-separated
        // lines.
        assertTrue(report.startsWith("Version: 35\n"));
        assertTrue(report.contains("\nModel: " + android.os.Build.MODEL + "\n"));
        assertTrue(report.contains("\nExternal Memory: "));
        // The sizes are only checked to be non-negative, since the test storage has no fixed size.
        assertTrue(info.getExternalDataSize() >= 0);
        assertTrue(DeviceInfo.getDeviceDataSize() >= 0);
    }

    @Test
    public void rootedOnlyOnATestKeysBuild() {
        // Not rooted by default; setting the test-keys tag alone is enough to flip the result.
        assertFalse(DeviceInfo.isRooted());
        ShadowBuild.setTags("test-keys");
        assertTrue(DeviceInfo.isRooted());
    }

    @Test
    public void settingsChecksFollowTheSettings() {
        ContentResolver resolver = context.getContentResolver();
        // All three settings are unset at first and read as off; writing 1 turns each one on.
        assertFalse(DeviceInfo.isUsbDebuggingEnabled(context));
        assertFalse(DeviceInfo.canInstallNonMarketApps(context));
        assertFalse(DeviceInfo.isLockPatternEnabled(context));
        Settings.Secure.putInt(resolver, Settings.Secure.ADB_ENABLED, 1);
        Settings.Secure.putInt(resolver, Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        Settings.Secure.putInt(resolver, Settings.Secure.LOCK_PATTERN_ENABLED, 1);
        assertTrue(DeviceInfo.isUsbDebuggingEnabled(context));
        assertTrue(DeviceInfo.canInstallNonMarketApps(context));
        assertTrue(DeviceInfo.isLockPatternEnabled(context));
    }

    @Test
    public void lastTasksAreTheirBaseIntents() {
        ActivityManager.RecentTaskInfo mail = new ActivityManager.RecentTaskInfo();
        mail.baseIntent = new Intent(Intent.ACTION_MAIN).setPackage("com.example.mail");
        // A task with no base intent is skipped rather than listed.
        ActivityManager.RecentTaskInfo empty = new ActivityManager.RecentTaskInfo();
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        tasks.add(mail);
        tasks.add(empty);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);

        // The limit of 5 is above the two tasks, so only the skipped entry lowers the count.
        List<String> result = DeviceInfo.getLastTaskDescriptions(context, 5);
        assertEquals(1, result.size());
        // Each entry is the base intent in URI form with flags 0.
        assertEquals(mail.baseIntent.toUri(0), result.get(0));
    }
}
