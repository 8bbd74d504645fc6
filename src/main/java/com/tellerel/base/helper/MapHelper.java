/*
 * Copies a string map into a new HashMap, dropping every entry whose key or value is null or
 * empty; the input map is left unchanged.
 */
package com.tellerel.base.helper;

import java.util.HashMap;
import java.util.Map;

public class MapHelper {

	public static final Map<String, String> cleanMap( Map<String, String> mapin ) {
		
		Map<String, String> mapout = new HashMap<String,String>();
		
		for ( Map.Entry<String, String> entry : mapin.entrySet() ){
			String v = entry.getValue();
			String n = entry.getKey();
			if ( n!=null && n.length()>0 ) {
				if (v!=null && v.length()>0 ) {
					mapout.put(n, v);
				}
			}
		}
		return mapout;
	}
}
