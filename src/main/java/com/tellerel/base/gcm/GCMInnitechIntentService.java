/*
 * Reports GCM registration changes to a push server: registering sends the package name, device
 * hash and registration id, and unregistering sends the package name and device hash. Each report
 * is one path-style URI fetched through StringHttpClient with no retries, and it succeeds only
 * when the response text is exactly "1".
 */
package com.tellerel.base.gcm;

import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;
import com.tellerel.base.network.NoRetryStrategy;
import com.tellerel.base.network.StringHttpClient;
import com.tellerel.base.util.ApplicationInfoHelper;

public abstract class GCMInnitechIntentService extends GCMBaseIntentService {
	/**
	 * Read once at class load from the tellerel.push.server system property, falling back to a
	 * built-in default.
	 */
	private static final String SERVER_ADDRESS = System.getProperty("tellerel.push.server", "http://push-server.example");
	
	public GCMInnitechIntentService(String senderId) {
		super(senderId);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {		
		String deviceId = ApplicationInfoHelper.getDeviceHashID(this);		
		sendRegistration(getPackageName(), deviceId, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		sendUnregistration(getPackageName(), ApplicationInfoHelper.getDeviceHashID(this));
	}
	
	private boolean sendRegistration(String packageName, String deviceHashId, String deviceRegistrationId)
	{
		// For example, package p, hash h and id r give <server>/register/p/h/r.
		String uri = String.format("%s/register/%s/%s/%s", SERVER_ADDRESS, packageName, deviceHashId, deviceRegistrationId);
		
		return makeHttpCall(uri);
	}
	
	private boolean sendUnregistration(String packageName, String deviceHashId)
	{
		String uri = String.format("%s/unregister/%s/%s", SERVER_ADDRESS, packageName, deviceHashId);
		
		return makeHttpCall(uri);
	}
	
	private boolean makeHttpCall(String uri)
	{
		NoRetryStrategy strategy = new NoRetryStrategy();
		StringHttpClient client = new StringHttpClient(uri, strategy);
		
		String status = client.getStringResponse();
				
		return "1".equals(status);
	}
}
