/*
 * Formats byte counts as KB, MB or GB text with up to two decimals.
 */
package com.tellerel.base.helper;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FormatHelper 
{
	private static NumberFormat __sizeFormat = new DecimalFormat("0.##");
	
	public static String formatSize(long size)
	{
		String formattedSize = null;
		
		// Anything under 1 MiB is shown in KB, including sizes under 1024: 1536 gives 1.5KB and
		// 512 gives 0.5KB.
		if (size < 1024L * 1024L)
			formattedSize = __sizeFormat.format(size / 1024d) + "KB";
		else if (size < 1073741824L)
			formattedSize = __sizeFormat.format(size / (1024d * 1024d)) + "MB";
		else
			formattedSize = __sizeFormat.format(size / 1073741824d) + "GB";
		
		return formattedSize;
	}
}
