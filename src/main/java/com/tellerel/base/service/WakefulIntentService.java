/*
 * Base for intent services whose work must run under the application wake lock; subclasses only
 * supply doWakefulWork.
 */
package com.tellerel.base.service;

import android.app.IntentService;
import android.content.Intent;

import com.tellerel.base.infrastructure.CustomApplication;

/**
 * Runs doWakefulWork for each intent while the application's wake lock is held, and releases it
 * when the work ends, also when it throws.
 */
public abstract class WakefulIntentService extends IntentService {

	public WakefulIntentService(String name)
	{
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	@Override
	protected void onHandleIntent(Intent intent)
	{
		CustomApplication application = CustomApplication.instance(this);
		// Acquired outside the try, so a failed acquire never leads to a release of a lock that
		// was not taken.
		application.acquireWakeLock();
		try
		{
			// Called on the IntentService worker thread, one intent at a time.
			doWakefulWork(intent);
		}
		finally
		{
			application.releaseWakeLock();
		}
	}
}
