/*
 * Base for a wait dialog that counts nested show requests, so it closes only when the last
 * requester hides it. It can be driven by direct calls or by broadcasts. registerWaitReceiver maps
 * the show, hide and message actions onto showDialog, hideDialog and setMessage through a single
 * receiver object, which unregisterWaitReceiver removes for all three actions.
 */
package com.tellerel.base.wait;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.tellerel.base.R;

public abstract class Wait 
{
	public static final String INTENT_EXTRA_MESSAGE = "message";
	public static final String SHOW_WAIT_INTENT = "com.tellerel.base.intent.wait.SHOW";
	public static final String HIDE_WAIT_INTENT = "com.tellerel.base.intent.wait.HIDE";
	public static final String MESSAGE_WAIT_INTENT = "com.tellerel.base.intent.wait.MESSAGE";
	
	protected Context mContext;
	private WaitReceiver mWaitReceiver;
	/**
	 * Outstanding show requests: two shows followed by one hide leave 1, and the dialog stays
	 * open.
	 */
	private int mWaitCount = 0;
	
	public Wait(Context context)
	{
		super();
		mContext = context;	
		mWaitReceiver = new WaitReceiver();
	}

	protected abstract void internalShowDialog(String message);
	public abstract void setMessage(String message);
	protected abstract void internalHideDialog();
	
	public void registerWaitReceiver()
	{
		registerForAction(Wait.SHOW_WAIT_INTENT);
		registerForAction(Wait.HIDE_WAIT_INTENT);
		registerForAction(Wait.MESSAGE_WAIT_INTENT);
	}
	
	private void registerForAction(String action)
	{
		IntentFilter filter = new IntentFilter(action);
		// From Android 13, RECEIVER_NOT_EXPORTED stops broadcasts sent by other apps from reaching
		// this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			mContext.registerReceiver(mWaitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			mContext.registerReceiver(mWaitReceiver, filter);
		}
	}
	
	public void unregisterWaitReceiver()
	{
		mContext.unregisterReceiver(mWaitReceiver);
	}
	
	public void showDialog(String message)
	{			
		mWaitCount++;
		internalShowDialog(message);		
	}
	
	public void hideDialog()
	{
		// Floors at zero, so an unmatched hide still calls internalHideDialog and never makes the
		// count negative.
		if (mWaitCount > 0)
		{
			mWaitCount--;
		}
						
		if (mWaitCount == 0)
		{
			internalHideDialog();
		}
	}
	
	public class WaitReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(Wait.SHOW_WAIT_INTENT))
			{
				String message;
				// A show broadcast without the extra falls back to the default wait message
				// resource.
				if (intent.hasExtra(INTENT_EXTRA_MESSAGE))
				{
					message = intent.getStringExtra(INTENT_EXTRA_MESSAGE);	
				}
				else
				{
					message = mContext.getString(R.string.default_wait_message);
				}
				
				showDialog(message);
			}
			else if (intent.getAction().equals(Wait.HIDE_WAIT_INTENT))
			{
				hideDialog();
			}
			else if (intent.getAction().equals(Wait.MESSAGE_WAIT_INTENT))
			{
				// A message broadcast without the extra passes null to setMessage.
				setMessage(intent.getStringExtra(INTENT_EXTRA_MESSAGE));
			}
		}
	}
}
