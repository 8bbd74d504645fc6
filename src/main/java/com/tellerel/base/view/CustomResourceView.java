/*
 * Inflates the given layout resource through the activity's inflater on every getView call, so
 * each call returns a new view tree with no parent.
 */
package com.tellerel.base.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class CustomResourceView extends CustomView
{
	private int __layoutResID;	
	private Activity __activity;
	
	public CustomResourceView(Activity activity, int layoutResID)
	{
		__activity = activity;		
		__layoutResID = layoutResID;
	}
	
	@Override
	public View getView()
	{
		LayoutInflater inflater = (LayoutInflater) __activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(__layoutResID, null);
	}	
}
