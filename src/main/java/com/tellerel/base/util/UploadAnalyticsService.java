package com.tellerel.base.util;

import android.content.Context;
import android.content.Intent;

import com.tellerel.base.infrastructure.CustomApplication;
import com.tellerel.base.service.WakefulIntentService;

public class UploadAnalyticsService extends WakefulIntentService 
{
	private static final int WAIT_TIMEOUT = 1000 * 60; // 1 minute
	
	private static final String TAG = UploadAnalyticsService.class.getName();		
	
    public UploadAnalyticsService() 
    {	        
		super(TAG);
	}
    
    @Override	
	protected void doWakefulWork(Intent intent) 
    {
    	Context context = getApplicationContext();
    	// The upload may call this back before or after it returns. Either way it marks the upload
    	// finished and wakes the wait below, which is skipped when the upload has already finished.
    	final boolean[] finished = new boolean[1];
    	Runnable done = new Runnable()
    	{  
    	    @Override     
    	    public void run() 
    	    {
    	    	synchronized(UploadAnalyticsService.this)
    	    	{
    	    		finished[0] = true;
    	    		UploadAnalyticsService.this.notify();
    	    	}
    	    }
    	};
    	
    	
    	CustomApplication.instance(context).getAnalytics().upload(done);
    	
    	// Hold wake lock until upload logic finishes or it times out.
    	synchronized(UploadAnalyticsService.this)
    	{
    		try 
    		{
    			// Returns after at most WAIT_TIMEOUT, 60,000 ms, even if done is never called.
    			if (!finished[0])
    				UploadAnalyticsService.this.wait(WAIT_TIMEOUT);
    		}
    		catch (InterruptedException e) 
    		{				
    			e.printStackTrace();
    		}
    	}    	
	}
}
