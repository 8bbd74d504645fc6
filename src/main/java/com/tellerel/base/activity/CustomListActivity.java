/*
 * List activity with the same analytics switch as the plain base activity. The analytics object is
 * fetched lazily and cached, opened in onCreate and onResume, and closed in onPause before super;
 * it is dropped when analytics is switched off.
 */
package com.tellerel.base.activity;

import android.app.ListActivity;
import android.os.Bundle;

import com.tellerel.base.infrastructure.CustomApplication;
import com.tellerel.base.util.BaseAnalytics;

public class CustomListActivity extends ListActivity implements IFrameworkActivity{

	private boolean __useAnalytics = true;
	private BaseAnalytics __analytics;
	
	public IFrameworkActivity setUseAnalytics(boolean value){
		this.__useAnalytics = value;
		if (!this.__useAnalytics && this.__analytics != null) {
			this.__analytics.close();
			this.__analytics = null;
		}
		return this;
	}
	
	public boolean getUseAnalytics(){
		return this.__useAnalytics;
	}
	
	public BaseAnalytics getAnalytics(){
		// Returns null while analytics is disabled; re-enabling fetches a fresh instance on the
		// next call.
		if(this.__useAnalytics){
			if(__analytics == null)
				__analytics = CustomApplication.instance(this).getAnalytics();
			return __analytics;
		}
		return null;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if(getUseAnalytics())
        	getAnalytics().open();	
    }
	
	@Override
	protected void onResume(){
		super.onResume();
		
		if(getUseAnalytics())
        	getAnalytics().open();	
	}
	
	@Override
	protected void onPause(){
		if(getUseAnalytics())
			getAnalytics().close();
		
		super.onPause();
	}
}
