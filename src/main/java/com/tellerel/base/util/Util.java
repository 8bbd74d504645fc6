/*
 * Produces a device identifier paired with a one-letter code for its source, plus an MD5 hex
 * helper. getDeviceId reads a cached pair from a two-line file on external storage, then from the
 * same file name in the app's internal files directory. Only when neither holds a pair does
 * createDeviceId build one, trying the telephony device ID, the serial number property, the Wi-Fi
 * MAC and a generated UUID in that order. The new pair is then written back.
 */
package com.tellerel.base.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

class Util
{
	final static String DEVICE_ID_TYPE_IMEI = "I";
	final static String DEVICE_ID_TYPE_SERIAL_NUMBER = "S";
	final static String DEVICE_ID_TYPE_WIFI_MAC = "W";
	final static String DEVICE_ID_TYPE_UUID = "U";
	final static String DEVICE_ID_FILE_NAME = ".security";
	
	/**
	 * Returns {id, type} or null. An exception escaping the inner catches leaves type unset, so
	 * null is returned.
	 */
	private static String[] createDeviceId(Context context)
	{
		String id = null;
		String type = null;
		
		try
		{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);			
			id = tm.getDeviceId();
			
			if (TextUtils.isEmpty(id))
			{
				try 
				{
					// Reads the ro.serialno system property by reflection; any reflection failure
					// leaves id empty and falls through to the Wi-Fi step.
					Class<?> c = Class.forName("android.os.SystemProperties");
				    Method get = c.getMethod("get", String.class);
				    id = (String) get.invoke(c, "ro.serialno");
				} 
				catch (Exception e) 
				{

				}
				
				if (TextUtils.isEmpty(id))
				{
					try 
					{
						// The MAC is only queried when the app holds ACCESS_WIFI_STATE; otherwise
						// the UUID fallback is used.
						if (hasManifestPermission(context, Manifest.permission.ACCESS_WIFI_STATE))
						{
							WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
							if (wifiManager != null)
							{
								WifiInfo info = wifiManager.getConnectionInfo();
								if (info != null)
								{
									id = info.getMacAddress();
								}
							}						
						}
					}
					catch (Exception e)
					{
						
					}
					
					if (TextUtils.isEmpty(id))
					{
						// If the UUID text is empty, type stays null and the method returns null.
						DeviceUuidFactory uuidFactory = new DeviceUuidFactory(context);
						id = uuidFactory.getDeviceUuid().toString();
						if (!TextUtils.isEmpty(id))
						{
							type = DEVICE_ID_TYPE_UUID;
						}						
					}
					else
					{
						type = DEVICE_ID_TYPE_WIFI_MAC;
					}
				}
				else
				{
					type = DEVICE_ID_TYPE_SERIAL_NUMBER;
				}			
			}
			else
			{
				type = DEVICE_ID_TYPE_IMEI;
			}
		}
		catch (Exception e)
		{	
		
		}

		return (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type)) ? new String[] { id, type } : null;
	}
	
	static boolean hasManifestPermission(Context context, String permission)
	{
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Expects the id on the first line and its type on the second; returns null for a missing
	 * file, a read error, or either line empty or absent.
	 */
	private static String[] loadDeviceIdFromFile(File file)
	{
		String[] deviceId = null;
		
		if (file != null && file.exists())
		{
			BufferedReader reader = null;
			
			try
			{
				reader = new BufferedReader(new FileReader(file));
				String id = reader.readLine();
				String type = reader.readLine();
				
				if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(type))
				{
					deviceId = new String[] { id, type };
				}
				
			}
			catch (IOException e)
			{
				
			}
			finally
			{
				if (reader != null)
				{
					try
					{
						reader.close();
					}
					catch (IOException e)
					{
						
					}
				}
			}	
		}
		
		return deviceId;
	}
	
	/**
	 * Replaces any existing content with the id and type on separate lines. Returns true only when
	 * the writer reports an error; a null file or an array shorter than two writes nothing.
	 */
	private static boolean saveDeviceIdToFile(String[] deviceId, File file)
	{
		boolean error = false;
		
		if (file != null && deviceId != null && deviceId.length > 1)
		{
			PrintWriter writer = null;
			try
			{
				writer = new PrintWriter(file);
				writer.println(deviceId[0]);
				writer.println(deviceId[1]);
				
				// PrintWriter swallows IOExceptions, so checkError is the only way a failed write
				// shows up here.
				error = writer.checkError();
			}
			catch (FileNotFoundException e)
			{
				
			}
			finally
			{
				if (writer != null)
				{
					writer.close();
				}
			}
		}
		
		return error;
	}
	
	/**
	 * Each storage step catches its own exceptions, so a failure falls through to the next source
	 * instead of aborting.
	 */
	static String[] getDeviceId(Context context)
	{	
		String[] deviceId = null;
		
		File externalFile = new File(Environment.getExternalStorageDirectory() + File.separator + DEVICE_ID_FILE_NAME);
		try
		{
			deviceId = loadDeviceIdFromFile(externalFile);
			if (deviceId != null)
			{
				return deviceId;
			}
		}
		catch (Exception e)
		{
			
		}	
		
		File internalFile = null;
		try
		{
			internalFile = new File(context.getFilesDir().getAbsolutePath() + File.separator + DEVICE_ID_FILE_NAME);
			
			deviceId = loadDeviceIdFromFile(internalFile);
			if (deviceId != null)
			{
				return deviceId;
			}
		}
		catch (Exception e)
		{
			
		}
		
		// Reached only when neither file yields a pair; a null result is returned as is, and
		// saveDeviceIdToFile writes nothing for it.
		deviceId = createDeviceId(context);		
		
		boolean error = false;
		
		try
		{			
			// Needs WRITE_EXTERNAL_STORAGE and storage in the mounted state; otherwise the
			// external write is skipped.
			if (hasManifestPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && "mounted".equals(Environment.getExternalStorageState()))
			{
				error = saveDeviceIdToFile(deviceId, externalFile);
			}
		}
		catch (Exception e)
		{
			
		}
		
		if (!error && internalFile != null)
		{
			try
			{
				saveDeviceIdToFile(deviceId, internalFile);
			}
			catch (Exception e)
			{
	
			}
		}
		
		return deviceId;
	}
	
	/**
	 * Hashes the bytes in the platform default charset and returns 32 lowercase hex characters, or
	 * null if MD5 is unavailable.
	 */
	static String getMD5Hash(String what)
	{
	    try
	    {
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        
	        byte[] byteOfTextToHash = what.getBytes();
	        byte[] byteHashedValue = digest.digest(byteOfTextToHash);
	        return byteArray2Hex(byteHashedValue);
	    }
	    catch (NoSuchAlgorithmException e)
	    {
	        return null;
	    }
	}
	
	private static String byteArray2Hex(byte[] hash) 
	{
	    Formatter formatter = new Formatter();
	    for (byte b : hash) 
	    {
	        // A negative byte prints as its unsigned value, so -1 becomes "ff" and 15 becomes
	        // "0f".
	        formatter.format("%02x", b);
	    }
	    return formatter.toString();
	}
}
