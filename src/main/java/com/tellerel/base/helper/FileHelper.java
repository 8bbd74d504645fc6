/*
 * Finds the app's external files directory, creating it by hand below API level 8 and otherwise
 * asking the Context.
 */
package com.tellerel.base.helper;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public final class FileHelper {

	public static File getExternalFilesDirectory(Context context)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) 
		{
			File basePath = new File(Environment.getExternalStorageDirectory(), String.format("/Android/data/%s/files/", context.getPackageName()));
			
			if (!basePath.exists())
			{
				// Returns null if the directory cannot be created.
				if (!basePath.mkdirs())
					return null;
			}
			
			return basePath;
		}
		else
			return context.getExternalFilesDir(null);
	}
}
