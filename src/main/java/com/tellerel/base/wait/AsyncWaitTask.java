/*
 * Runs WaitTasks in order on a background thread while broadcasting wait actions limited to this
 * app's package. It sends show before starting, each task's message before that task runs, and
 * hide after all tasks finish. A registered Wait receiver turns these broadcasts into dialog
 * calls.
 */
package com.tellerel.base.wait;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class AsyncWaitTask extends AsyncTask<WaitTask, String, Void> 
{
	protected Context mContext;
	
	public AsyncWaitTask(Context context)
	{
		super();
		mContext = context;
	}

	@Override
	protected Void doInBackground(WaitTask... params) 
	{
		for (WaitTask task : params)
		{
			// publishProgress hands the message to onProgressUpdate on the UI thread, so its
			// broadcast can arrive after the task has started.
			publishProgress(task.getMessage());
			task.run();
		}
	
		return null;
	}
	
	@Override
    protected void onProgressUpdate(String... values) 
	{
        super.onProgressUpdate(values);
        
        Intent intent = new Intent();
    	intent.setAction(Wait.MESSAGE_WAIT_INTENT);
    	intent.setPackage(mContext.getPackageName());
    	// Only the first value is sent; each publishProgress call here passes exactly one.
    	intent.putExtra(Wait.INTENT_EXTRA_MESSAGE, values[0]);
    	mContext.sendBroadcast(intent);
	}	

	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();		
		Intent intent = new Intent();
		intent.setAction(Wait.SHOW_WAIT_INTENT);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		
		Intent intent = new Intent();
		intent.setAction(Wait.HIDE_WAIT_INTENT);
		intent.setPackage(mContext.getPackageName());
		mContext.sendBroadcast(intent);
	}
}
