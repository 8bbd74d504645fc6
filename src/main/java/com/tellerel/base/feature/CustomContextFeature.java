/*
 * Feature base that stores the Context given at construction, readable by subclasses and through
 * getContext.
 */
package com.tellerel.base.feature;

import android.content.Context;

public class CustomContextFeature extends CustomFeature {
	protected Context context;
	
	public CustomContextFeature(Context ctx)
	{
		context = ctx;
	}
	
	public Context getContext()
	{
		return context;
	}
}
