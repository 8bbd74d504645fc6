/*
 * Tests ApplicationExtraFeature's listing, description, size lookup, launch and kill against a
 * Robolectric package manager and activity manager filled by setUp, along with the install-state
 * requirements. install and run seed those shadows, and find picks an app by package name. The
 * size test drives the main looper by hand from a worker thread, because the size answers are
 * delivered there. The kill-all test uses RecordingWait to capture the wait dialog's show, message
 * and hide calls as text.
 */
package com.tellerel.applications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.os.Looper;

import com.tellerel.base.wait.Wait;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationExtraFeatureTest {

    private Application context;

    /**
     * Registers a package with a last-update time of 12345, a label, a system flag and the given
     * requested permissions; no permissions gives a null array rather than an empty one. When
     * stats are given they are attached too, so size queries for the package answer with them.
     */
    private void install(String packageName, String label, boolean system, PackageStats stats, String... permissions) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.lastUpdateTime = 12345L;
        info.requestedPermissions = permissions.length == 0 ? null : permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
        if (stats != null)
            shadowOf(context.getPackageManager()).addPackage(info, stats);
    }

    private void run(Object... nameAndPid) {
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        // Reads the arguments as name, pid pairs; an odd count throws on the missing pid, and a
        // pid that is not an Integer fails the cast.
        for (int i = 0; i < nameAndPid.length; i += 2)
            processes.add(new RunningAppProcessInfo((String) nameAndPid[i], (Integer) nameAndPid[i + 1], null));
        // Replaces the whole running process list.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    private ApplicationExtraFeature find(List<ApplicationExtraFeature> apps, String packageName) {
        for (ApplicationExtraFeature app : apps)
            if (app.getPackageName().equals(packageName))
                return app;
        // Null when no app has that package name, so the calling assertion fails.
        return null;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Only mail has nonzero sizes: code 4096, cache 512, data 2048.
        PackageStats stats = new PackageStats("com.example.mail");
        stats.codeSize = 4096;
        stats.cacheSize = 512;
        stats.dataSize = 2048;
        PermissionInfo internet = new PermissionInfo();
        internet.name = "android.permission.INTERNET";
        // Only INTERNET is known to the package manager; the other permission that mail requests
        // has no PermissionInfo.
        shadowOf(context.getPackageManager()).addPermissionInfo(internet);
        install("com.example.mail", "Mail", false, stats, "android.permission.INTERNET", "com.unknown.PERMISSION");
        install("com.example.maps", "Maps", false, new PackageStats("com.example.maps"));
        install("com.android.phone", "Phone", true, new PackageStats("com.android.phone"));
        // com.not.installed runs but is not installed, while maps is installed but not running.
        run("com.example.mail", 201, "com.android.phone", 202, "com.not.installed", 203);
    }

    @Test
    public void listsAppsAndDescribesOne() {
        assertNotNull(find(ApplicationExtraFeature.getInstalledApplications(context), "com.example.maps"));
        List<ApplicationExtraFeature> running = ApplicationExtraFeature.getRunningApplications(context);
        // Three processes run, but com.not.installed has no package, so only mail and phone are
        // listed.
        assertEquals(2, running.size());
        assertTrue(find(running, "com.android.phone").getIsSystemApplication());

        ApplicationExtraFeature mail = find(running, "com.example.mail");
        assertFalse(mail.getIsSystemApplication());
        assertEquals("Mail", mail.getLabel());
        assertNotNull(mail.getIcon());
        assertEquals(12345L, mail.getLastUpdateTime());
        // Mail requests two permissions, but only the one with a PermissionInfo is reported.
        assertEquals(1, mail.getPermissions().size());
        assertEquals("android.permission.INTERNET", mail.getPermissions().get(0).name);
        assertTrue(mail.isRunning());
        // The pid comes from the running process list seeded in setUp.
        assertEquals(201, mail.getPid());

        Intent uninstall = mail.getUninstallIntent();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        // The uninstall intent names the package through a package: URI.
        assertEquals("package:com.example.mail", uninstall.getDataString());
    }

    /** Reads the sizes off the main thread; once it waits, the main looper delivers the queued answers one by one. */
    private static String sizesOnAWorker(final ApplicationExtraFeature app) throws InterruptedException {
        final long[] sizes = new long[3];
        Thread worker = new Thread(() -> {
            sizes[0] = app.getCodeSize();
            sizes[1] = app.getCacheSize();
            sizes[2] = app.getDataSize();
        });
        worker.start();
        // Waits until the worker blocks in its timed wait for the first size, or has already
        // ended.
        while (worker.getState() != Thread.State.TIMED_WAITING && worker.isAlive())
            Thread.sleep(1);
        while (worker.isAlive()) {
            // The 10 ms join lets the worker take the answer just delivered before the next task
            // runs.
            shadowOf(Looper.getMainLooper()).runOneTask();
            worker.join(10);
        }
        return Arrays.toString(sizes);
    }

    @Test
    public void sizesComeFromThePackageStatsOrAreZeroAfterTheLimit() throws Exception {
        ApplicationExtraFeature mail = find(ApplicationExtraFeature.getInstalledApplications(context), "com.example.mail");
        // The sizes are read in code, cache, data order.
        assertEquals(Arrays.toString(new long[] {4096, 512, 2048}), sizesOnAWorker(mail));

        // On the main thread the answer can only come after the wait: the sizes are 0, and the late
        // answer is dropped rather than taken for the next app's sizes.
        ApplicationExtraFeature again = find(ApplicationExtraFeature.getInstalledApplications(context), "com.example.mail");
        assertEquals(0, again.getCodeSize());
        ApplicationExtraFeature maps = find(ApplicationExtraFeature.getInstalledApplications(context), "com.example.maps");
        // Maps' stats are all zero, so any nonzero value here would be mail's late answer.
        assertEquals(Arrays.toString(new long[] {0, 0, 0}), sizesOnAWorker(maps));
        // Still 0 after mail's late answer was delivered during the maps read.
        assertEquals(0, again.getDataSize());
    }

    @Test
    public void launchesAndKills() {
        ComponentName main = new ComponentName("com.example.maps", "com.example.maps.Main");
        // A launcher activity for maps gives launch an activity to start.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(main, launcher);
        ApplicationExtraFeature maps = find(ApplicationExtraFeature.getInstalledApplications(context), "com.example.maps");
        maps.launch();
        assertEquals(main, shadowOf(context).getNextStartedActivity().getComponent());

        maps.kill();
        // Maps has no entry in the running process list, so its pid is -1.
        assertEquals(-1, maps.getPid());
        find(ApplicationExtraFeature.getInstalledApplications(context), "com.example.mail").kill();
        // Mail's process 201 is killed and its package is passed to killBackgroundProcesses, which
        // the shadow records as the background package.
        assertTrue(ShadowProcess.wasKilled(201));
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals("com.example.mail", shadowOf(am).getBackgroundPackage());

        // The static form works from a process entry alone: it kills that pid and uses the process
        // name as the package.
        ApplicationExtraFeature.killRunningProcess(new RunningAppProcessInfo("com.android.phone", 202, null), context);
        assertTrue(ShadowProcess.wasKilled(202));
        assertEquals("com.android.phone", shadowOf(am).getBackgroundPackage());
    }

    /**
     * A Wait subclass that logs dialog show, each message and hide into events instead of showing
     * anything, so the test can compare the sequence.
     */
    static class RecordingWait extends Wait {
        final StringBuilder events = new StringBuilder();

        RecordingWait(Context context) {
            super(context);
        }

        protected void internalShowDialog(String message) { events.append("show;"); }

        public void setMessage(String message) { events.append(message).append(';'); }

        protected void internalHideDialog() { events.append("hide;"); }
    }

    @Test
    public void killAllApplicationsKillsEveryOtherUserAppUnderTheWait() throws Exception {
        install("com.example.chat", "Chat", false, new PackageStats("com.example.chat"));
        // Now running: two user apps, a system app and this test's own package.
        run("com.example.mail", 201, "com.android.phone", 202, "com.example.chat", 204, context.getPackageName(), 205);
        RecordingWait wait = new RecordingWait(context);
        // Registered before the kill starts so the wait receives its updates; it is unregistered
        // at the end.
        wait.registerWaitReceiver();

        ApplicationExtraFeature.killAllApplications(context);
        long end = System.currentTimeMillis() + 10000;
        // Pumps the main looper for up to 10 seconds until the wait has hidden, since the killing
        // finishes asynchronously.
        while (!wait.events.toString().endsWith("hide;") && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // One message per killed app, using its label; the system app and this app get none.
        assertEquals("show;Killing Mail...;Killing Chat...;hide;", wait.events.toString());
        assertTrue(ShadowProcess.wasKilled(201));
        assertTrue(ShadowProcess.wasKilled(204));
        assertFalse(ShadowProcess.wasKilled(202));
        // The system app and this app's own process are never killed.
        assertFalse(ShadowProcess.wasKilled(205));
        wait.unregisterWaitReceiver();
    }

    @Test
    public void installStateRules() {
        // Package names match regardless of case.
        assertTrue(new InstallStateRequirement("COM.EXAMPLE.MAPS", true).isSatisfiedBy(context));
        assertFalse(new InstallStateRequirement("com.example.maps", false).isSatisfiedBy(context));
        // AntivirusInstallStateRequirement(false) holds, so none of the packages it looks for is
        // installed in this setup.
        assertTrue(new AntivirusInstallStateRequirement(false).isSatisfiedBy(context));
        assertFalse(new SpeedBoostInstallStateRequirement(true).isSatisfiedBy(context));
        // Installing com.speed.boost flips the speed boost requirement, so it is one of the
        // packages checked; null stats skip the size registration.
        install("com.speed.boost", "Boost", false, null);
        assertTrue(new SpeedBoostInstallStateRequirement(true).isSatisfiedBy(context));
    }
}
