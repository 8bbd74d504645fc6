/*
 * Loads JSON objects from the app's assets and flattens a JSON object into a string map, with one
 * entry per top-level key.
 */
package com.tellerel.base.helper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonHelper {

	/**
	 * Reads the named file from the application's assets. Throws when it is absent or not a JSON
	 * object.
	 */
	public static JSONObject getJsonFile(Context context, String name) throws IOException, JSONException
	{
		InputStream is = context.getAssets().open(name);
		try
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			// Copies in 4096-byte chunks until read returns -1, so the whole file is read before
			// it is decoded as UTF-8.
			while ((count = is.read(buffer)) != -1)
				out.write(buffer, 0, count);

			return new JSONObject(out.toString("UTF-8"));
		}
		finally
		{
			// Also runs when reading or parsing throws, so the asset stream is always closed.
			is.close();
		}
	}

	/**
	 * Each value is taken as its string form; a null object gives an empty map.
	 */
	public static Map<String, String> jsonToMap(JSONObject json)
	{
		Map<String, String> map = new HashMap<String, String>();
		if (json != null)
		{
			Iterator<String> keys = json.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				// Nested objects and arrays become their JSON text; no nesting is kept.
				map.put(key, json.optString(key));
			}
		}
		return map;
	}
}
