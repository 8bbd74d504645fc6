package com.tellerel.applications;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.util.Log;

import com.tellerel.applications.util.Util;
import com.tellerel.base.DeviceInfo;
import com.tellerel.base.feature.CustomContextFeature;
import com.tellerel.base.wait.AsyncWaitTask;
import com.tellerel.base.wait.WaitTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Wraps one ApplicationInfo. Icon, label, logo, permissions and sizes are looked up once through
 * the context's PackageManager and then cached.
 */
public class ApplicationExtraFeature extends CustomContextFeature {

    private static String TAG = ApplicationExtraFeature.class.getCanonicalName();

    /**
     * Counts the latch down only when the query succeeded with non-null stats and the caller that
     * asked still waits. On failure nothing is released, and the waiting caller ends by its three
     * second timeout; a result that comes after that timeout finds its latch gone, or replaced by
     * another query's, and is dropped.
     */
    class ApplicationStatsObserver extends IPackageStatsObserver.Stub {

        private final CountDownLatch __latch = ApplicationExtraFeature.__statsCountDownLatch;

        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
            if (succeeded && (packageStats != null) && (__latch != null) && (__latch == ApplicationExtraFeature.__statsCountDownLatch)) {
                // These are static, so results are shared by all instances. updateSizes reads them
                // right after the latch opens.
                __statsCodeSize = packageStats.codeSize;
                __statsCacheSize = packageStats.cacheSize;
                __statsDataSize = packageStats.dataSize;
                // Release the countdown
                __latch.countDown();
            }
        }
    }

    /**
     * Thread that retrieves the application stats for a given application.
     * <p>
     * This class is used primarily when interfacing with the internal PackageStatsObserver class of <code>PackageManager#getPackageSizeInfo</code>.
     * </p>
     */
    class ApplicationStatsThread extends Thread {

        private Context __context;
        private String __packageName;

        /**
         * Constructor.
         * 
         * @param context
         * @param packageName
         */
        public ApplicationStatsThread(Context context, String packageName) {
            __context = context;
            __packageName = packageName;
        }

        @Override
        @SuppressWarnings({
                "rawtypes", "unchecked"
        })
        public void run() {
            // This thread only issues the request. The sizes arrive later through the observer
            // callback.
            PackageManager packageManager = __context.getPackageManager();
            try {
                // Get the getPackageSizeInfo method
                Class[] parameterTypes = new Class[] {
                        String.class, IPackageStatsObserver.class
                };
                // getPackageSizeInfo is not public PackageManager API, so it is found by
                // reflection. Any failure, including a missing method, is only printed, and the
                // caller times out.
                Method getPackageSizeInfo = packageManager.getClass().getMethod("getPackageSizeInfo", parameterTypes);

                Object[] arguments = new Object[] {
                        __packageName, new ApplicationStatsObserver()
                };
                getPackageSizeInfo.invoke(packageManager, arguments);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ApplicationInfo __app = null;
    private Drawable __icon = null;
    private Drawable __logo = null;
    private String __label = null;
    private ArrayList<PermissionInfo> __permissions = null;
    private PackageInfo __metadata = null;
    /**
     * -1 means not yet measured. Any getter seeing it runs updateSizes once for all three values.
     */
    private long __codeSize = -1L;
    private long __cacheSize = -1L;
    private long __dataSize = -1L;
    /**
     * Static state shared by every instance, so only one size query can be in flight at a time.
     */
    private static long __statsCodeSize;
    private static long __statsCacheSize;
    private static long __statsDataSize;
    private static CountDownLatch __statsCountDownLatch = null;

    public ApplicationExtraFeature(Context context, ApplicationInfo app) {
        super(context);
        __app = app;
    }

    /**
     * Factory method for all the installed applications.
     * 
     * @param context
     * @return list of ApplicationExtraFeature
     */
    public static List<ApplicationExtraFeature> getInstalledApplications(Context context) {
        final List<ApplicationInfo> installList = Util.getInstalledApplications(context);
        final List<ApplicationExtraFeature> applicationFeatureList = new ArrayList<ApplicationExtraFeature>(installList.size());

        for (ApplicationInfo app : installList) {
            applicationFeatureList.add(new ApplicationExtraFeature(context, app));
        }
        return applicationFeatureList;
    }

    /**
     * Factory method for all the running applications.
     * 
     * @param context
     * @return list of ApplicationExtraFeature
     */
    public static List<ApplicationExtraFeature> getRunningApplications(Context context) {
        // Maps package name to info so each running process needs one lookup instead of a scan.
        final List<ApplicationInfo> installed = Util.getInstalledApplications(context);
        // an optimisation to avoid a nested loop resulting in O(n^2) and instead have an O(n)
        final HashMap<String, ApplicationInfo> installedHash = new HashMap<String, ApplicationInfo>();
        for (ApplicationInfo applicationInfo : installed) {
            installedHash.put(applicationInfo.packageName, applicationInfo);
        }

        final List<RunningAppProcessInfo> grabRunning = Util.getRunningApps(context);
        final List<ApplicationExtraFeature> runningApplicationInfo = new ArrayList<ApplicationExtraFeature>(grabRunning.size());

        for (RunningAppProcessInfo runningInfo : grabRunning) {
            // keep only the processes whose name matches an installed package
            final ApplicationInfo appInfo = installedHash.get(runningInfo.processName);
            if (appInfo != null) {
                runningApplicationInfo.add(new ApplicationExtraFeature(context, appInfo));
            }
        }

        return runningApplicationInfo;
    }

    /**
     * Get the Application Info.
     * 
     * @return ApplicationInfo
     */
    public ApplicationInfo getApplicationInfo() {
        return __app;
    }

    /**
     * Get the Application Icon
     * 
     * @return Drawable
     */
    public Drawable getIcon() {
        if (__icon == null) {
            __icon = context.getPackageManager().getApplicationIcon(__app);
        }

        return __icon;
    }

    /**
     * Get the Label.
     * 
     * @return String
     */
    public String getLabel() {
        if (__label == null) {
            __label = context.getPackageManager().getApplicationLabel(__app).toString();
        }

        return __label;
    }

    /**
     * Get the Application Logo.
     * 
     * @return Drawable
     */
    public Drawable getLogo() {
        if (__logo == null) {
            __logo = context.getPackageManager().getApplicationLogo(__app);
        }

        return __logo;
    }

    /**
     * Get the Application's Permission List.
     * 
     * @return ArrayList<PermissionInfo>
     */
    public ArrayList<PermissionInfo> getPermissions() {
        if (__permissions == null) {
            // The list is created before the lookup. If the package is missing, an empty list
            // stays cached and the lookup is not retried.
            __permissions = new ArrayList<PermissionInfo>();

            try {
                final PackageInfo pm = context.getPackageManager().getPackageInfo(__app.packageName, PackageManager.GET_PERMISSIONS);
                // requestedPermissions is null when the package asks for no permissions.
                if (pm.requestedPermissions == null) {
                    return __permissions;
                }

                for (String permName : pm.requestedPermissions) {
                    try {
                        // Names this device cannot resolve are skipped one by one, without
                        // dropping the rest.
                        __permissions.add(context.getPackageManager().getPermissionInfo(permName, PackageManager.GET_META_DATA));
                    } catch (PackageManager.NameNotFoundException nnfe) {
                    }
                }
            } catch (PackageManager.NameNotFoundException nnfe) {
                nnfe.printStackTrace();
            }
        }

        return __permissions;
    }

    /**
     * Time the application was last updated
     * 
     * @return long
     */
    public long getLastUpdateTime() {
        // Check the Android Version
        long lastUpdate = 0;
        // lastUpdateTime exists only from API 9. Older devices, or a package no longer installed,
        // give 0.
        if (DeviceInfo.getVersionSDK() >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(__app.packageName, PackageManager.GET_META_DATA);
                lastUpdate = packageInfo.lastUpdateTime;
            } catch (PackageManager.NameNotFoundException nnfe) {
                // Do nothing
            }
        }

        return lastUpdate;
    }

    /**
     * Waits for the application stats countdown latch or for three seconds. The three second limit is required because the stats call doesn't always return.
     * 
     * @return boolean
     */
    private boolean awaitStatsCountDownLatch() {
        // Returns false when there is no latch, on timeout, or on interruption. After an
        // interrupted wait the latch is left in place.
        boolean result = false;
        if (__statsCountDownLatch != null) {
            try {
                result = __statsCountDownLatch.await(3, TimeUnit.SECONDS);
                __statsCountDownLatch = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * When invoked it executes a thread that interfaces with the {@link IPackageStatsObserver}.
     * <p>
     * <strong>Important</strong>. The stats call will not always return, so the sizes are set to <code>0</code> when it times out.
     * </p>
     */
    public void updateSizes() {
        // This first call waits out a latch left by an interrupted earlier wait before a new latch
        // replaces it.
        awaitStatsCountDownLatch();
        // Created before the thread starts, so the observer has a latch to release.
        ApplicationExtraFeature.__statsCountDownLatch = new CountDownLatch(1);
        new ApplicationStatsThread(context, __app.packageName).start();
        if (awaitStatsCountDownLatch()) {
            __codeSize = ApplicationExtraFeature.__statsCodeSize;
            __cacheSize = ApplicationExtraFeature.__statsCacheSize;
            __dataSize = ApplicationExtraFeature.__statsDataSize;
        } else {
            __codeSize = 0;
            __cacheSize = 0;
            __dataSize = 0;
        }
    }

    /**
     * Returns the code size of the application. This will be set to <code>0</code> if the stats call doesn't return within a three second limit.
     * 
     * @return long
     */
    public long getCodeSize() {
        if (__codeSize == -1) {
            updateSizes();
        }
        return __codeSize;
    }

    /**
     * Returns the cache size of the application. This will be set to <code>0</code> if the stats call doesn't return within a three second limit.
     * 
     * @return long
     */
    public long getCacheSize() {
        if (__cacheSize == -1) {
            updateSizes();
        }
        return __cacheSize;
    }

    /**
     * Returns the data size of the application. This will be set to <code>0</code> if the stats call doesn't return within a three second limit.
     * 
     * @return long
     */
    public long getDataSize() {
        if (__dataSize == -1) {
            updateSizes();
        }
        return __dataSize;
    }

    /**
     * Launches the application
     * 
     * @return void
     */
    public void launch() {
        // Packages without a launcher activity give null, and then nothing is started.
        final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(__app.packageName);
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        }
    }

    /**
     * Opens the systems application info view in the system's settings application.
     * 
     * @see ApplicationExtraFeature#kill()
     * @see ApplicationExtraFeature#getUninstallIntent()
     */
    public void gotoSystemInfo() {

        try {
            // The per-app details screen may have no handling activity. In that case the general
            // application list is opened instead.
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // Builds a URI such as package:com.example.app.
            intent.setData(Uri.parse(String.format("package:%s", __app.packageName)));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no fancy intent, so go to the catch all
            final Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        }
    }

    /**
     * Kills all other running applications.
     * 
     * @param context
     * @return void
     */
    public static void killAllApplications(final Context context) {

        // Skips this app, compared ignoring case, and system apps. Each remaining app becomes a
        // WaitTask, and one AsyncWaitTask runs them all.
        final ArrayList<WaitTask> running = new ArrayList<WaitTask>();
        for (final ApplicationExtraFeature application : getRunningApplications(context)) {
            if (!application.getApplicationInfo().packageName.equalsIgnoreCase(context.getPackageName()) && !application.getIsSystemApplication()) {
                Log.d(TAG, application.getApplicationInfo().packageName);
                running.add(new WaitTask() {

                    @Override
                    public String getMessage() {
                        // The label is fetched when the message is asked for, not when the task is
                        // built.
                        return String.format("Killing %s...", application.getLabel());
                    }

                    @Override
                    public void run() {
                        application.kill();
                    }
                });
            }
        }

        final WaitTask[] killTasks = running.toArray(new WaitTask[] {});
        final AsyncWaitTask task = new AsyncWaitTask(context);
        task.execute(killTasks);
    }

    /**
     * Kill the given running process.
     * 
     * @param runningInfo
     * @param context
     * @return void
     */
    public static void killRunningProcess(ActivityManager.RunningAppProcessInfo runningInfo, Context context) {
        // A pid of -1 means no process, so nothing is done. From Froyo on, killBackgroundProcesses
        // is used, which needs KILL_BACKGROUND_PROCESSES. Before that, restartPackage is used,
        // which needs RESTART_PACKAGES. Both permissions are checked against this app's own
        // package.
        if (runningInfo.pid != -1) {
            final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Froyo and later can kill background processes
            if (DeviceInfo.getVersionSDK() >= Build.VERSION_CODES.FROYO) {
                if (context.getPackageManager().checkPermission(android.Manifest.permission.KILL_BACKGROUND_PROCESSES, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    am.killBackgroundProcesses(runningInfo.processName);
                }
            } else {
                // Then check the permission, if it exists then actually
                // kill the process
                if (context.getPackageManager().checkPermission(android.Manifest.permission.RESTART_PACKAGES, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                    am.restartPackage(runningInfo.processName);
                }
            }

            // Sent even without those permissions. The kernel delivers these only to processes
            // this app's user may signal.
            Process.killProcess(runningInfo.pid);
            Process.sendSignal(runningInfo.pid, Process.SIGNAL_KILL);
        }
    }

    /**
     * Kills the application. If the process is already dead, no action occurs.
     * 
     * @return void
     */
    public void kill() {
        // Killing this app itself schedules a relaunch 200 ms ahead and then exits the VM. The RTC
        // alarm fires after exit, so the app starts again fresh.
        if (context.getPackageName().equalsIgnoreCase(__app.packageName)) {
            final Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            final AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 200, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            System.exit(0);
        } else // try and kill
        {
            // -1 when no process is named after the package. Then nothing is killed.
            final int pid = getPid();
            if (pid != -1) {
                final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

                // Froyo and later can kill background processes
                if (DeviceInfo.getVersionSDK() >= Build.VERSION_CODES.FROYO) {
                    // First check the permission. If it is, then kill the process
                    if (context.getPackageManager().checkPermission(android.Manifest.permission.KILL_BACKGROUND_PROCESSES, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                        am.killBackgroundProcesses(__app.packageName);
                    }
                } else {
                    // Then check the permission, if it exists then actually
                    // kill the process
                    if (context.getPackageManager().checkPermission(android.Manifest.permission.RESTART_PACKAGES, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                        am.restartPackage(__app.packageName);
                    }
                }

                Process.killProcess(pid);
                Process.sendSignal(pid, Process.SIGNAL_KILL);
            }
        }
    }

    /**
     * Uninstalls the application.
     * 
     * @return void
     */
    public void uninstall() {
        context.startActivity(getUninstallIntent());
    }

    /**
     * Returns true if the application is running.
     * 
     * @return boolean
     */
    public boolean isRunning() {
        final List<RunningAppProcessInfo> running = Util.getRunningApps(context);
        for (RunningAppProcessInfo runningInfo : running) {
            if (runningInfo.processName.equals(__app.packageName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the PID of the process that maps to this application. If there is no running process then -1 is returned.
     * 
     * @return int
     */
    public int getPid() {
        // The process list is read twice. If the process ends between the reads, -1 is returned.
        if (isRunning()) {
            final List<RunningAppProcessInfo> running = Util.getRunningApps(context);
            for (RunningAppProcessInfo runningInfo : running) {
                if (runningInfo.processName.equals(__app.packageName)) {
                    return runningInfo.pid;
                }
            }
        }
        return -1;
    }

    /**
     * Returns true if the application is a system application else false is returned.
     * 
     * @return boolean
     */
    public boolean getIsSystemApplication() {
        // FLAG_SYSTEM stays set for updated system apps, so they count as system too.
        return (__app.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM;
    }

    /**
     * Returns the intent that can be used with startActivity() to uninstall the application.
     * 
     * @return Intent
     */
    public Intent getUninstallIntent() {
        final Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse(String.format("package:%s", __app.packageName)));
        // NEW_TASK lets this intent start from a non-Activity context, as uninstall does with the
        // stored context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Method to retrieve the package name for the particular app
     * 
     * @return String
     */
    public String getPackageName() {
        return __app.packageName;
    }

}
