/*
 * Gathers key/value tags about the install and device: entries from a version.json file, stored
 * referral preferences, two device hash IDs, and build, locale, telephony, connection and package
 * details. Both hash IDs are computed once, saved in the "device" preferences and cached in static
 * fields, so later calls in the process reuse them. The version JSON is read from the files
 * directory, then the external files directory, then JsonHelper.getJsonFile, and it is replaced by
 * the "bp_prefs" contents when its utm_source is MARKET.
 */
package com.tellerel.base.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.tellerel.base.helper.FileHelper;
import com.tellerel.base.helper.JsonHelper;
import com.tellerel.base.helper.StringHelper;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationInfoHelper {
	
	public static final String REFER_PREFS = "referral_prefs";
	public static final String DEVICE_PREFERENCES = "device";
	
	private static final String VERSION_FILE = "version.json";
	
	private static final String PREF_OLD_DEVICE_ID = "device_id_v1";
	private static final String PREF_DEVICE_ID = "device_id_v2";
	
	/**
	 * Process-wide caches; null means the value has not yet been loaded from preferences or
	 * computed.
	 */
	private static String OLD_DEVICE_HASH_ID = null;
	private static String DEVICE_HASH_ID = null;
	
	public static Map<String, String> getApplicationTags(Context context) {
		Map<String, String> tags = new HashMap<String, String>();
		
		addApplicationTags(context, tags);
		
		return tags;
	}
	
	/**
	 * Later puts overwrite earlier ones, so fixed keys such as uid or model replace same-named
	 * entries from version.json or from the caller's map; referral entries get a referral_ prefix.
	 */
	public static void addApplicationTags(Context context, Map<String, String> tags) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		// May be null when no version file could be read, and then no version entries are added.
		JSONObject entries = getVersionJson(context);
		
		if (entries != null) {
			Iterator<String> iter = entries.keys();
			
			while (iter.hasNext()) {
				String key = iter.next();
				try {
					// A JSONException skips only the key that caused it.
					tags.put(key, entries.getString(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		SharedPreferences preferences = context.getSharedPreferences(REFER_PREFS, Context.MODE_PRIVATE);
		for (String key : preferences.getAll().keySet()) {
			tags.put("referral_" + key, preferences.getString(key, ""));
		}
		
		tags.put("uid", getDeviceHashID(context));
		tags.put("old_uid", getOldDeviceHashID(context));
		tags.put("model", Build.MODEL);
		tags.put("manufacturer", Build.MANUFACTURER);
		tags.put("os_version", "" + Build.VERSION.SDK_INT);
		tags.put("os_build", Build.VERSION.RELEASE);
		tags.put("language", "" + Locale.getDefault().getLanguage());
		tags.put("locale", "" + Locale.getDefault().getCountry());
		tags.put("network_name", telephonyManager.getNetworkOperatorName());
		
        String operator = telephonyManager.getNetworkOperator();
        // Operator codes start with a three-digit country code and the rest is the network code,
        // e.g. "310260" splits into mcc 310 and mnc 260; null or short values become "000", which
        // gives an empty mnc.
        if (operator == null || operator.length() < 3){
            operator = "000";
        }
        tags.put("network_mcc", operator.substring(0, 3));
		tags.put("network_mnc", operator.substring(3));
		tags.put("network_iso", telephonyManager.getNetworkCountryIso());
		tags.put("sim_state", "" + telephonyManager.getSimState());
		tags.put("sim_name", telephonyManager.getSimOperatorName());
		
		operator = telephonyManager.getSimOperator();
        if (operator == null || operator.length() < 3){
            operator = "000";
        }
		tags.put("sim_mcc", operator.substring(0, 3));
		tags.put("sim_mnc", operator.substring(3));
		tags.put("sim_iso", telephonyManager.getSimCountryIso());
		
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The wifi tag is left out when there is no active network, and it is "1" only when the
		// type name is exactly WIFI.
		if (connManager != null && connManager.getActiveNetworkInfo() != null && connManager.getActiveNetworkInfo().getTypeName() != null) {
			tags.put("wifi",  connManager.getActiveNetworkInfo().getTypeName().equals("WIFI") ? "1" : "0");
		}
		
		tags.put("package", context.getPackageName());
		
		// A failed package lookup is printed and leaves both app version tags unset.
		try {
	        PackageManager manager = context.getPackageManager();
	        PackageInfo pInfo = manager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
	        tags.put("app_version_code", "" + pInfo.versionCode);
	        tags.put("app_version_name", "" + pInfo.versionName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lookup order: the static cache, then the saved preference, then a new hash of the first
	 * element returned by Util.getDeviceId, which is then stored.
	 */
	public static String getDeviceHashID(Context context) {
		String id = null;

		if (DEVICE_HASH_ID == null) {
			SharedPreferences preferences = context.getSharedPreferences(DEVICE_PREFERENCES, Context.MODE_PRIVATE);
			DEVICE_HASH_ID = preferences.getString(PREF_DEVICE_ID, null);
		
			if (DEVICE_HASH_ID == null) {
				id = Util.getDeviceId(context)[0];
				
				MessageDigest m = null;
				try {
					m = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				assert m != null;
				m.update(id.getBytes(), 0, id.length());
				byte[] md5Data = new byte[6];
	
				// The first 6 bytes of the MD5 digest, Base32-encoded, form the hash ID
				System.arraycopy(m.digest(), 0, md5Data, 0, 6);
				DEVICE_HASH_ID = Base32.encodeOriginal(md5Data).toLowerCase(Locale.ENGLISH);
		
				// Only a non-empty result is saved, but the static field keeps the value either
				// way, so the same ID is returned for the rest of the process.
				if(!StringHelper.isNullOrEmpty(DEVICE_HASH_ID)) {
					preferences.edit().putString(PREF_DEVICE_ID, DEVICE_HASH_ID).commit();
				}
			}
		}
		
		return DEVICE_HASH_ID;
	}
	
	/**
	 * Uses the same caching and hashing as getDeviceHashID under its own preference key. The input
	 * joins the telephony device ID (or ANDROID_ID when that is null or empty), a digit string
	 * built from build fields, and BuildInfo.getAndroidID; a null deviceID becomes the text "null"
	 * in the join.
	 */
	public static String getOldDeviceHashID (Context context) {
		String deviceID = null;
		String id = null;
	
		if (OLD_DEVICE_HASH_ID == null) {
			SharedPreferences preferences = context.getSharedPreferences(DEVICE_PREFERENCES, Context.MODE_PRIVATE);
			OLD_DEVICE_HASH_ID = preferences.getString(PREF_OLD_DEVICE_ID, null);
		
			if (OLD_DEVICE_HASH_ID == null) {
				deviceID = null;
				
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (tm != null) {
					deviceID = tm.getDeviceId();
				}
				
				if (StringHelper.isNullOrEmpty(deviceID)) {
					deviceID = android.provider.Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				
				
				// Builds "35" followed by one digit per build field, 13 fields in all, each the
				// field's length modulo 10, giving 15 characters; e.g. a BOARD of length 12 adds
				// 2.
				String deviceIdShort = "35" +
				    Build.BOARD.length()%10+ Build.BRAND.length()%10 +
				    Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 +
				    Build.DISPLAY.length()%10 + Build.HOST.length()%10 +
				    Build.ID.length()%10 + Build.MANUFACTURER.length()%10 +
				    Build.MODEL.length()%10 + Build.PRODUCT.length()%10 +
				    Build.TAGS.length()%10 + Build.TYPE.length()%10 +
				    Build.USER.length()%10 ;
				
				String androidId = BuildInfo.getAndroidID(context);

				id = deviceID + deviceIdShort + androidId;
				
				MessageDigest m = null;
				try {
					m = MessageDigest.getInstance("MD5");
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				}
				assert m != null;
				m.update(id.getBytes(), 0, id.length());
				byte[] md5Data = new byte[6];
		
				System.arraycopy(m.digest(), 0, md5Data, 0, 6);
				OLD_DEVICE_HASH_ID = Base32.encodeOriginal(md5Data).toLowerCase(Locale.ENGLISH);
		
				if(!StringHelper.isNullOrEmpty(OLD_DEVICE_HASH_ID)) {
					preferences.edit().putString(PREF_OLD_DEVICE_ID, OLD_DEVICE_HASH_ID).commit();
				}
			}
		}
		
		return OLD_DEVICE_HASH_ID;
	}
	
	/**
	 * If both sources give null, version.getString throws; the exception is printed and null is
	 * returned. A missing utm_source also throws, and the file's JSON is returned unchanged.
	 */
	public static JSONObject getVersionJson(Context context) {
		JSONObject version = getDownloadJson(context);
		
		if (version == null) {
			version = getAssetsJson(context);
		}
		
		try {
			if (version.getString("utm_source").equalsIgnoreCase("MARKET")) {
				// For MARKET the file's entries are dropped and replaced by every entry stored in
				// bp_prefs.
				version = new JSONObject();
				
				SharedPreferences preferences = context.getSharedPreferences("bp_prefs", Context.MODE_PRIVATE);
				Map<String, ?> bpPrefs = preferences.getAll();	
				for (String key : bpPrefs.keySet()) {
					version.put(key, bpPrefs.get(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return version;
	}
	
	/**
	 * The internal copy wins, the external one is checked only when it is absent, and any read or
	 * parse error silently yields null.
	 */
	private static JSONObject getDownloadJson(Context context) {
		File result = null;
		
		File file = new File(context.getFilesDir() , VERSION_FILE);
		if(file.exists()) {
			result = file;
		} else {
			file = new File(FileHelper.getExternalFilesDirectory(context), VERSION_FILE);
			if(file.exists()) {
				result = file;
			}			
		}
		
		JSONObject downloadJson = null;
		
		if(result != null) {
			try
			{
				FileInputStream is = new FileInputStream(result);
				byte[] buffer = new byte[is.available()];

				while (buffer.length > 0 && is.read(buffer) != -1);

				is.close();

				String jsonText = new String(buffer);

				downloadJson = new JSONObject(jsonText);
			}
			catch (Exception e) { }
		}
		
		return downloadJson;
	}
	
	/**
	 * Errors are printed, and null is returned.
	 */
	private static JSONObject getAssetsJson(Context context) {
		JSONObject assetsJson = null;
		
		try {
			assetsJson = JsonHelper.getJsonFile(context, VERSION_FILE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return assetsJson;
	}
}
