/*
 * Thin static helpers over the platform package manager and activity manager. They list installed
 * packages and applications, test whether a package name is installed, read an app's label, and
 * list running processes and services. Each call queries the system afresh, so results reflect the
 * moment of the call and nothing is cached.
 */
package com.tellerel.applications.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class Util {

	/**
	 * When includeSystemPackages is false, only packages whose versionName is non-null are kept;
	 * when true, every returned package is copied into the new list.
	 */
	public static List<PackageInfo> getInstalledPackages(Context context, boolean includeSystemPackages) {
		ArrayList<PackageInfo> result = new ArrayList<PackageInfo>();
		List<PackageInfo> pkgs = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo pkg : pkgs) {
			if (includeSystemPackages || pkg.versionName != null)
                result.add(pkg);
		}

		return result;
	}
	
	public static List<ApplicationInfo> getInstalledApplications(Context context) {
		return context.getPackageManager().getInstalledApplications(0);
	}
	
	/**
	 * Linear scan of the installed applications, comparing package names without regard to case;
	 * an empty list gives false.
	 */
	public static boolean isApplicationInstalled(Context context, String packageName) {
		List<ApplicationInfo> apps = getInstalledApplications(context);
		for(ApplicationInfo app: apps) {
			if (app.packageName.equalsIgnoreCase(packageName)) return true;
		}

		return false;
	}
	
	public static String getApplicationName(Context context, ApplicationInfo applicationInfo) {
		return applicationInfo.loadLabel(context.getPackageManager()).toString();
	}
	
	public static List<ActivityManager.RunningAppProcessInfo> getRunningApps(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getRunningAppProcesses();
	}
	
	public static List<ActivityManager.RunningServiceInfo> getRunningServices(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getRunningServices(Integer.MAX_VALUE);
	}
	
	public static void forceGarbageCollection() {
		System.gc();
	}

	public static boolean isFroyoOrBelow() {
		return android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO;
	}
}
