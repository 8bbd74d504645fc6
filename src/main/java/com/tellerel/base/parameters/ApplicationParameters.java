/*
 * Exposes typed settings read from a string map that each subclass supplies through
 * getParameterMap; withContext attaches the Context first and returns the same instance so calls
 * can be chained.
 */
package com.tellerel.base.parameters;

import android.content.Context;

import java.util.Map;

public abstract class ApplicationParameters {
	
	private static final String BUGSENSE_KEY = "bugsense_key";
	private static final String ANALYTICS_KEY = "analytics_key";
	private static final String DEBUG = "debug";
	
	private Context mContext;
	
	public ApplicationParameters withContext(Context context) {
		this.mContext = context;
		return this;
	}
	
	protected Context getContext() {
		return mContext;
	}
	
	public String getBugsenseKey() {
		return getParameterMap().get(BUGSENSE_KEY);
	}
	
	public String getAnalyticsKey() {
		return getParameterMap().get(ANALYTICS_KEY);
	}
	
	public boolean getDebug() {
		String debug = getParameterMap().get(DEBUG);
		
		// Only "true" or "1", in any letter case, enable debug; a missing key gives null and so
		// false.
		return "true".equalsIgnoreCase(debug) || "1".equalsIgnoreCase(debug);
	}
	
	protected abstract Map<String, String> getParameterMap();
}
