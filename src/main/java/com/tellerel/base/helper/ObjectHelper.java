/*
 * Null-check wrapper: assigned returns true for any non-null reference.
 */
package com.tellerel.base.helper;

public class ObjectHelper {
	
	public static boolean assigned(Object value)
	{
		return (value != null);
	}
}
