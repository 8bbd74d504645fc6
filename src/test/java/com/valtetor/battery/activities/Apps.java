/*
 * install and run feed two separate Robolectric fakes: the package manager and the activity
 * manager's process list. A package can therefore be installed but not running, or running without
 * being installed. Tests call both before building the activity they check. sharedIntent reads
 * back, by reflection, what the share provider was given.
 */
package com.valtetor.battery.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Installs apps and running processes on the Robolectric device, as a user's phone would have them. */
class Apps {
    static void install(Context context, String packageName, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        // Only the system flag is set, and a user app gets no flags at all.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    /**
     * Takes pairs of name and pid, so ("a", 101, "b", 102) gives two processes. An odd count
     * throws ArrayIndexOutOfBoundsException and a pid that is not an Integer throws
     * ClassCastException. Each call replaces the whole process list.
     */
    static void run(Context context, Object... nameAndPid) {
        List<RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < nameAndPid.length; i += 2) {
            RunningAppProcessInfo process = new RunningAppProcessInfo((String) nameAndPid[i], (Integer) nameAndPid[i + 1], null);
            processes.add(process);
        }
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    /** The intent ActionBarSherlock's ShareActionProvider was given (its model class is not public). */
    static android.content.Intent sharedIntent(Context context) throws Exception {
        Class<?> model = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel");
        Method get = model.getMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Method getIntent = model.getMethod("getIntent");
        getIntent.setAccessible(true);
        // Calls the static get with a null history name and returns that model's intent.
        return (android.content.Intent) getIntent.invoke(get.invoke(null, context, null));
    }
}
