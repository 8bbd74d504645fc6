/*
 * Contract for activities whose analytics can be switched on or off and fetched.
 */
package com.tellerel.base.activity;

import com.tellerel.base.util.BaseAnalytics;

public interface IFrameworkActivity {

	public IFrameworkActivity setUseAnalytics(boolean value);
	public boolean getUseAnalytics();
	public BaseAnalytics getAnalytics();
}
