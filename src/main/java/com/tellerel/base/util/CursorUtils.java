/*
 * Reads a named column from the cursor's current row; getColumnIndexOrThrow throws
 * IllegalArgumentException when the column is absent.
 */
package com.tellerel.base.util;

import android.database.Cursor;

public class CursorUtils {
	
	
	public static String fetchString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndexOrThrow(columnName));
	}
	
	public static long fetchLong(Cursor cursor, String columnName) {
		return cursor.getLong(cursor.getColumnIndexOrThrow(columnName));
	}
	
}
