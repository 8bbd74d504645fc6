/*
 * Converts seconds, minutes, hours and days to milliseconds, and picks random delays within a
 * range.
 */
package com.tellerel.base.helper;

import java.util.Random;

public final class TimeHelper {

	private static final int MILLISECONDS_IN_SECONDS = 1000;
	private static final int MILLISECONDS_IN_MINUTES = 60 * MILLISECONDS_IN_SECONDS;	
	private static Random sRandom = null;
	
	public static long millisFromSeconds(long seconds)
	{
		return seconds * MILLISECONDS_IN_SECONDS;
	}
	
	public static long millisFromMinutes(long minutes)
	{		
		return minutes * MILLISECONDS_IN_MINUTES;
	}
	
	public static long millisFromHours(long hours)
	{
		return hours * 60 * MILLISECONDS_IN_MINUTES;
	}	
	
	public static long millisFromDays(long days)
	{
		return days * 24 * 60 * MILLISECONDS_IN_MINUTES;
	}
	
	public static long randomMillisFromRange(long start, long end)
	{
		// The generator is created on first use and reused afterwards.
		if (sRandom == null)
			sRandom = new Random();
		
		// Start 1000, end 3000 and nextDouble 0.25 give 1000 + 500 = 1500; equal bounds always
		// return start.
		return start + (long)(sRandom.nextDouble() * (end - start));
	}
}
