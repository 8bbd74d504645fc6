/*
 * Gives a yes-or-no root guess from the build tags and a fixed list of file paths.
 */
package com.tellerel.base.helper;

import android.os.Build;

import java.io.File;

/**
 * A device counts as rooted when its build is signed with test keys or an su binary sits in one of
 * the usual system paths.
 */
public class RootHelper {

	private static final String[] SU_PATHS = {
		"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
		"/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
	};

	public boolean isDeviceRooted()
	{
		// The tag check runs first, so on test-keys builds the file probes are skipped.
		return isTestKeysBuild() || hasSuBinary();
	}

	private boolean isTestKeysBuild()
	{
		// TAGS can be null, which counts as not a test-keys build.
		return Build.TAGS != null && Build.TAGS.contains("test-keys");
	}

	private boolean hasSuBinary()
	{
		for (String path : SU_PATHS)
		{
			// Stops at the first path that exists.
			if (new File(path).exists())
				return true;
		}
		return false;
	}
}
