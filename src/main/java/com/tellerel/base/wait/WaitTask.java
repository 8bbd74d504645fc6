/*
 * A Runnable carrying the progress message broadcast before it runs.
 */
package com.tellerel.base.wait;

public interface WaitTask extends Runnable 
{
	String getMessage();
}
