/*
 * Hands out a per-install device UUID, creating and storing it on the first call.
 */
package com.tellerel.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random UUID made once and kept in private preferences, so it stays the same for the install.
 */
public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final Context mContext;

	public DeviceUuidFactory(Context context)
	{
		mContext = context;
	}

	/**
	 * Synchronized so that two threads on this instance cannot both find no id and store different
	 * ones.
	 */
	public synchronized UUID getDeviceUuid()
	{
		SharedPreferences prefs = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			// commit writes before it returns, so the stored id is in place before it is handed
			// out.
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		return UUID.fromString(id);
	}
}
