/*
 * Front end for event tracking. Every tagging overload funnels into tagEvent(event, attributes,
 * isCritical), which hands the attributes to the subclass's internalTagEvent. Events marked
 * critical are also sent at once through a LocalyticsSession using the analytics key, with
 * ApplicationInfoHelper tags added. setContext must be called before any tagging; initialize
 * stores the key and requests an upload of pending Localytics data.
 */
package com.tellerel.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tellerel.base.helper.MapHelper;
import com.tellerel.base.helper.StringHelper;
import com.localytics.android.LocalyticsSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class BaseAnalytics {
	
	/**
	 * Preferences file that holds one boolean flag per event name tagged through tagEventOnce.
	 */
	private static String PREFS_SINGLETONS = "SINGLETONS";
	
	private String mAnalyticsKey;
	private Context mContext;
	
	public BaseAnalytics setContext(Context context) {
		this.mContext = context;
		return this;
	}
	
	/**
	 * The callback runs on the calling thread right after the subclass's upload returns.
	 */
	public BaseAnalytics upload(Runnable callback) {
		upload();
		callback.run();
		return this;
	}
	
	protected Context getContext() {
		return mContext;
	}
	
	public String getAnalyticsKey() {
		return mAnalyticsKey;
	}
	
	/**
	 * With a null or empty key, nothing is uploaded here and critical events later skip
	 * Localytics.
	 */
	public BaseAnalytics initialize(String analyticsKey) {
		this.mAnalyticsKey = analyticsKey;
		uploadCriticalEvents();
		return this;
	}

	public BaseAnalytics tagEventOnce(String event) {
		return this.tagEventOnce(event, false);
	}
	
	public BaseAnalytics tagEventOnce(String event, boolean isCritical) {
		Map<String, String> attributes = new HashMap<String, String>();
		return this.tagEventOnce(event, attributes, isCritical);
	}
	
	public BaseAnalytics tagEventOnce(String event, Map<String, String> attributes) {
		return this.tagEventOnce(event, attributes, false);
	}
	
	public BaseAnalytics tagEventOnce(String event, Map<String, String> attributes, boolean isCritical) {
		SharedPreferences prefs = getContext().getSharedPreferences(PREFS_SINGLETONS, Context.MODE_PRIVATE);
		
		// The flag is committed before tagging, so the event counts as sent even if tagging then
		// fails; the flag lives in preferences, so it also survives restarts.
		if(!prefs.getBoolean(event, false)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(event, true);
			editor.commit();
			
			this.tagEvent(event, attributes, isCritical);
		}
		
		return this;
	}
	
	public boolean isEventTaggedOnce(String event) {
		SharedPreferences prefs = getContext().getSharedPreferences(PREFS_SINGLETONS, Context.MODE_PRIVATE);
		
		return prefs.getBoolean(event, false);
	}
	
	public BaseAnalytics tagEventWithStatus(String event, String status) {
		return this.tagEventWithStatus(event, status, false);
	}
	
	public BaseAnalytics tagEventWithStatus(String event, String status, boolean isCritical) {
		Map<String, String> attributes = new HashMap<String, String>();
		attributes.put("status", status);
		
		tagEvent(event, attributes, isCritical);
		
		return this;
	}
	
	public BaseAnalytics tagEvent(String event) {
		return this.tagEvent(event, false);
	}
	
	public BaseAnalytics tagEvent(String event, boolean isCritical) {
		return this.tagEvent(event, null, isCritical);
	}
	
	public BaseAnalytics tagEvent(String event, Map<String, String> attributes) {
		return this.tagEvent(event, attributes, false);
	}
	
	public BaseAnalytics tagEvent(String event, Map<String, String> attributes, boolean isCritical) {
		Map<String, String> map;
		
		// Null attributes become an empty map, otherwise the MapHelper.cleanMap result is used;
		// the same map goes to the subclass and to the critical path.
		if(attributes == null) {
			map = new HashMap<String, String>();
		} else {
			map = MapHelper.cleanMap(attributes);
		}
		
		internalTagEvent(event, map);
		
		if(isCritical) {
			// Runs after internalTagEvent, so the subclass gets the map before the application
			// tags are added to it.
			internalTagCriticalEvent(event, map);
		}
		
		return this;
	}
	
	public BaseAnalytics increment(String property) {
		increment(property, 1);
		return this;
	}
	
	private void internalTagCriticalEvent(String event, Map<String, String> attributes) {
		String key = getAnalyticsKey();
		
		// Application tags overwrite caller attributes that have the same key.
		attributes.putAll(ApplicationInfoHelper.getApplicationTags(mContext));
		
		if(!StringHelper.isNullOrEmpty(key)) {
			// Each critical event gets its own session that is opened, tagged, closed and uploaded
			// at once, without waiting for the subclass's upload.
			LocalyticsSession session = new LocalyticsSession(getContext(), key);
			session.open();
			session.tagEvent(event, MapHelper.cleanMap(attributes));
			session.close();
			session.upload();
		}
	}

	private void uploadCriticalEvents() {
		String key = getAnalyticsKey();
		
		if(!StringHelper.isNullOrEmpty(key)) {
			LocalyticsSession session = new LocalyticsSession(getContext(), key);
			// Only requests an upload of whatever Localytics has stored; no session is opened.
			session.upload();
		}
	}
	
	public abstract BaseAnalytics open();
	
	public abstract BaseAnalytics close();

	public abstract BaseAnalytics upload();
	
	/**
	 * Receives the map built by tagEvent, before any application tags are added.
	 */
	protected abstract void internalTagEvent(String event, Map<String, String> attributes);
	
	public abstract BaseAnalytics registerSuperProperties(JSONObject attributes);
	
	public abstract BaseAnalytics clearSuperProperties();
	
	public abstract BaseAnalytics identify(String id);
	
	public abstract BaseAnalytics setProperties(JSONObject attributes);
	
	public abstract BaseAnalytics setProperty(String key, Object value);
	
	public abstract BaseAnalytics increment(Map<String, Long> attributes);
	
	public abstract BaseAnalytics increment(String property, long value);
}
