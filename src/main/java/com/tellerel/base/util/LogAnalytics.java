/*
 * Analytics backend that only writes each tagged event and its attributes to the debug log between
 * header and footer lines; every other operation does nothing and returns this. Critical events
 * still reach Localytics through BaseAnalytics when a key is set.
 */
package com.tellerel.base.util;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class LogAnalytics extends BaseAnalytics {
	
	private static final String TAG = LogAnalytics.class.getCanonicalName();

	@Override
	public BaseAnalytics open() {
		return this;
	}

	@Override
	public BaseAnalytics close() {
		return this;		
	}

	@Override
	public BaseAnalytics upload() {
		return this;		
	}

	@Override
	protected void internalTagEvent(String event, Map<String, String> attributes) {
		Log.d(TAG, "========== Log Analytics ==========");
		Log.d(TAG, "* Event: " + event);
		// One log line per attribute, in the map's iteration order.
		for(String key : attributes.keySet()) {
			Log.d(TAG, "* " + key + ": " + attributes.get(key));
		}
		Log.d(TAG, "========== End Analytics ==========");
	}

	@Override
	public BaseAnalytics registerSuperProperties(JSONObject attributes) {
		return this;		
	}

	@Override
	public BaseAnalytics clearSuperProperties() {
		return this;
		
	}

	@Override
	public BaseAnalytics identify(String id) {
		return this;
		
	}

	@Override
	public BaseAnalytics setProperties(JSONObject attributes) {
		return this;
		
	}

	@Override
	public BaseAnalytics setProperty(String key, Object value) {
		return this;
		
	}

	@Override
	public BaseAnalytics increment(Map<String, Long> attributes) {
		return this;
		
	}

	@Override
	public BaseAnalytics increment(String property, long value) {
		return this;
		
	}
}
