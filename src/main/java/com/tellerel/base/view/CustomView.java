/*
 * Abstract source of a View; subclasses decide how getView builds it.
 */
package com.tellerel.base.view;

import android.view.View;

public abstract class CustomView
{
	public abstract View getView();
}
