/*
 * Backs the wait contract with one indeterminate ProgressDialog, created on the first show and
 * reused with a new message on later shows.
 */
package com.tellerel.base.wait;

import android.app.ProgressDialog;
import android.content.Context;

public class WaitProgressDialog extends Wait
{
	private ProgressDialog mWaitDialog;
	
	public WaitProgressDialog(Context context)
	{
		super(context);
	}
	
	@Override
	protected void internalShowDialog(String message)
	{
		if (mWaitDialog == null)
		{			
			mWaitDialog = ProgressDialog.show(mContext, "", message, true);
		}
		else
		{
			setMessage(message);
		}
	}
	
	@Override
	public void setMessage(String message)
	{
		if (mWaitDialog != null)
		{
			mWaitDialog.setMessage(message);
		}
	}
	
	@Override
	protected void internalHideDialog()
	{
		if (mWaitDialog != null)
		{
			try
			{
				mWaitDialog.dismiss();
				// Cleared only after a successful dismiss; if dismiss throws, later shows update
				// the old dialog.
				mWaitDialog = null;
			}
			catch (IllegalArgumentException e)
			{
				// Exception occurs if progress dialog is no longer attached to activity
			}
		}
	}
}
