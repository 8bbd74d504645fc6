/*
 * Small null-aware string utilities: an emptiness test, a delimiter join and a first-non-null
 * coalesce.
 */
package com.tellerel.base.helper;

public class StringHelper {
	
	public static final String EMPTY = "";
	
	public static boolean isNullOrEmpty(String value)
	{
		return (value == null) || "".equals(value);
	}
	
	/**
	 * A null array gives null and an empty one gives EMPTY; join(",", "a", "b") builds "a", then
	 * "a,", then "a,b".
	 */
	public static String join(String delimiter, String... strings)
	{
		if (strings == null)
			return null;
		else
		{
			String result = EMPTY;
			
			for(int i=0; i<strings.length; i++)
			{
				result += strings[i];
				
				if (i < strings.length - 1) //If not last string, emit delimiter
					result += delimiter;
			}
			
			return result;
		}
	}
	
	public static String coalesce(String first, String second)
	{
		return (first != null) ? first : second;
	}
	
	public static String coalesce(String first, String second, String third)
	{
		return (first != null) ? first : coalesce(second, third);
	}
	/**
	 * Returns null when every argument is null or none are given; calls with exactly two or three
	 * arguments resolve to the overloads above instead.
	 */
	public static String coalesce(String... args)
	{
		String value = null;
		
		if (args.length > 0)
		{
			for(String s : args)
			{
				if (s != null)
				{
					value = s;
					break;
				}
			}
		}
		
		return value;
	}
}
