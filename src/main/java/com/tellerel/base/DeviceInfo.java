/*
 * Gathers device facts from the platform: build constants, processor count, storage sizes, several
 * secure settings, Wi-Fi access point state, root status and recent tasks. getDeviceInfo joins
 * many of the instance getters into one newline-separated report, logs it and returns it. Build
 * fields that exist only from a given SDK level are read behind a version check and otherwise
 * reported as "unknown". The settings, tethering, root and task checks are static and take a
 * Context as an argument.
 */
package com.tellerel.base;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.util.Log;

import com.tellerel.base.feature.CustomFeature;
import com.tellerel.base.helper.RootHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo extends CustomFeature {
	private static final String TAG = DeviceInfo.class.getCanonicalName();

	private Context __context;

	public DeviceInfo(Context context) {
		this.__context = context;
	}

	/**
	 * Builds the report label by label in a fixed order, and sizes are printed as raw byte counts.
	 * The last line, external memory, has no trailing newline.
	 */
	public String getDeviceInfo() {
		StringBuilder sb = new StringBuilder();

		sb.append("Version: " + getVersionSDK() + "\n");
		sb.append("Release: " + getVersionRelease() + "\n");
		sb.append("Code: " + getVersionCodeName() + "\n");

		sb.append("Board: " + getDeviceBoard() + "\n");
		sb.append("Bootloader: " + getDeviceBootloader() + "\n");

		sb.append("Brand: " + getDeviceBrand() + "\n");
		sb.append("CPU: " + getDeviceCPU() + "\n");
		sb.append("CPU2: " + getDeviceCPU2() + "\n");
		sb.append("Device: " + getDeviceDevice() + "\n");
		sb.append("Display: " + getDeviceDisplay() + "\n");
		sb.append("Hardware: " + getDeviceHardware() + "\n");
		sb.append("Host: " + getDeviceHost() + "\n");
		sb.append("Manufacturer: " + getDeviceManufacturer() + "\n");
		sb.append("Model: " + getDeviceModel() + "\n");
		sb.append("Product: " + getDeviceProduct() + "\n");
		sb.append("Radio: " + getDeviceRadio() + "\n");
		sb.append("Serial: " + getDeviceSerial() + "\n");

		sb.append("Processors: " + getProcessors() + "\n");

		getMemory();
		sb.append("Device Memory: " + getDeviceDataSize() + "\n");
		sb.append("External Memory: " + getExternalDataSize());

		Log.d(TAG, sb.toString());

		return sb.toString();
	}

	public static int getVersionSDK() {
		return android.os.Build.VERSION.SDK_INT;
	}

	public String getVersionRelease() {
		return android.os.Build.VERSION.RELEASE;
	}

	public String getVersionCodeName() {
		return android.os.Build.VERSION.CODENAME;
	}

	public String getDeviceBoard() {
		return Build.BOARD;
	}

	/**
	 * From FROYO onward Build.BOOTLOADER is read; older levels keep the default "unknown".
	 */
	public String getDeviceBootloader() {
		String bootload = "unknown";
		if (getVersionSDK() >= android.os.Build.VERSION_CODES.FROYO)
			bootload = Build.BOOTLOADER;

		return bootload;
	}

	public String getDeviceBrand() {
		return Build.BRAND;
	}

	public String getDeviceCPU() {
		return Build.CPU_ABI;
	}

	public String getDeviceCPU2() {
		String cpu2 = "unknown";
		if (getVersionSDK() >= android.os.Build.VERSION_CODES.FROYO)
			cpu2 = Build.CPU_ABI2;

		return cpu2;
	}

	public String getDeviceDevice() {
		return Build.DEVICE;
	}

	public String getDeviceDisplay() {
		return Build.DISPLAY;
	}

	public String getDeviceHardware() {
		String hardware = "unknown";
		if (getVersionSDK() >= android.os.Build.VERSION_CODES.FROYO)
			hardware = Build.HARDWARE;

		return hardware;
	}

	public String getDeviceHost() {
		return Build.HOST;
	}

	public String getDeviceManufacturer() {
		return Build.MANUFACTURER;
	}

	public String getDeviceModel() {
		return Build.MODEL;
	}

	public String getDeviceProduct() {
		return Build.PRODUCT;
	}

	/**
	 * There are three cases by SDK level. ICE_CREAM_SANDWICH and later call
	 * Build.getRadioVersion(), FROYO up to but below it read Build.RADIO, and anything older
	 * returns "unknown".
	 */
	public String getDeviceRadio() {
		String radio = "unknown";
		if (getVersionSDK() >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			radio = Build.getRadioVersion();
		else if (getVersionSDK() >= android.os.Build.VERSION_CODES.FROYO)
			radio = Build.RADIO;

		return radio;
	}

	/**
	 * Build.SERIAL is read only from GINGERBREAD onward; older levels return "unknown".
	 */
	public String getDeviceSerial() {
		String serial = "unknown";
		if (getVersionSDK() >= android.os.Build.VERSION_CODES.GINGERBREAD)
			serial = Build.SERIAL;

		return serial;
	}

	public int getProcessors() {
		return Runtime.getRuntime().availableProcessors();
	}

	/**
	 * Reads the contents of /proc/cpuinfo by running cat on it, logging each
	 * chunk read.
	 * 
	 * @return String representation of the file contents
	 */
	public String getMemory() {
		String result = "";
		Process process = null;
		try {
			String[] args = { "/system/bin/cat", "/proc/cpuinfo" };
			ProcessBuilder cmd = new ProcessBuilder(args);

			process = cmd.start();
			InputStream in = process.getInputStream();
			// Reads the child's standard output in chunks of up to 1024 bytes, logging and
			// appending each one. If an IOException interrupts the read, the text gathered so far
			// is still returned; if the process cannot start, the result is empty.
			byte[] re = new byte[1024];
			int count;
			while ((count = in.read(re)) != -1) {
				Log.d(TAG, new String(re, 0, count));
				result = result + new String(re, 0, count);
			}
			in.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			// Ends the child and closes its streams, also after a failed read.
			if (process != null)
				process.destroy();
		}

		return result;
	}

	/**
	 * Check whether phone is rooted or not
	 * 
	 * @return if true then rooted
	 */
	public static boolean isRooted() {
		// Creates a fresh RootHelper on each call and returns its verdict.
		RootHelper helper = new RootHelper();
		return helper.isDeviceRooted();
	}

	public static boolean isUsbDebuggingEnabled(Context context) {
		// A missing setting falls back to 0, so an absent value reads as disabled; only the exact
		// value 1 counts as enabled.
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ADB_ENABLED, 0) == 1;
	}

	public static boolean canInstallNonMarketApps(Context context) {
		return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
	}

	public static boolean isLockPatternEnabled(Context context) {
		// Below FROYO the setting is not read and the answer is always false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCK_PATTERN_ENABLED, 0) == 1;
		} else {
			return false;
		}
	}

	public static boolean isWifiTetheringEnabled(Context context) {
		boolean isWifiApEnabled = false;

		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// getDeclaredMethods lists only methods declared on the manager's runtime class itself,
		// not inherited ones. If none has this name, the result stays false.
		Method[] methods = wifi.getClass().getDeclaredMethods();
		for (Method method: methods) {
			if (method.getName().equals("isWifiApEnabled")) {
				try {
					// Invoked with no arguments. Any reflection failure is printed and leaves the
					// earlier value, so a failure reads as false.
					isWifiApEnabled = (Boolean) method.invoke(wifi);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		}

		return isWifiApEnabled;
	}

	/**
	 * get size in bytes of the external data directory
	 * 
	 * @return total size in bytes
	 */
	public long getExternalDataSize() {
		long dataSize = 0;
		// Returns 0 unless external storage is mounted, so an unmounted or removed card reads as
		// zero bytes.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File dataDirectory = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(dataDirectory.getPath());
			// Cast to long before multiplying so the product cannot overflow int. For example,
			// 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, above the int maximum of
			// 2,147,483,647.
			dataSize = (long) statFs.getBlockCount() * statFs.getBlockSize();
		}

		return dataSize;
	}

	/**
	 * get size in bytes of the internal data directory, better known as the
	 * Device Memory
	 * 
	 * @return total size in bytes
	 */
	public static long getDeviceDataSize() {
		long dataSize = 0;
		File dataDirectory = Environment.getDataDirectory();
		if (dataDirectory != null) {
			StatFs statFs = new StatFs(dataDirectory.getPath());
			dataSize = (long) statFs.getBlockCount() * statFs.getBlockSize();
		}

		return dataSize;
	}

	/**
	 * Get a list of recently used application intents as URIs.
	 * 
	 * @param context
	 *            The current context.
	 * @param taskCount
	 *            The maximum number of recent tasks to return.
	 * @return A list of recently used applications.
	 */
	public static List<String> getLastTaskDescriptions(Context context, int taskCount) {
		List<String> result = new ArrayList<String>();

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		// RECENT_WITH_EXCLUDED also returns tasks excluded from the recents list; taskCount caps
		// how many are asked for.
		List<ActivityManager.RecentTaskInfo> recentTasks = activityManager.getRecentTasks(taskCount,
				ActivityManager.RECENT_WITH_EXCLUDED);
		for (ActivityManager.RecentTaskInfo recentTaskInfo : recentTasks) {
			// Get the base intent, which is a starting point for
			// recently used applications
			// tasks.
			if (recentTaskInfo.baseIntent != null) {
				// toUri(0) renders the intent as a URI string. Tasks with no base intent are
				// skipped, so the list may hold fewer than taskCount entries.
				result.add(recentTaskInfo.baseIntent.toUri(0));
			}
		}

		return result;
	}
}
