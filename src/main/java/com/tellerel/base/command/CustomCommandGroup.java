/*
 * Keeps the context and CommandManager passed to its constructor for subclasses to read; its own
 * initialize body is empty.
 */
package com.tellerel.base.command;

import android.content.Context;

public class CustomCommandGroup {
	
	private Context __context;
	private CommandManager __manager;
	
	public CustomCommandGroup(Context context, CommandManager manager)
	{
		__context = context;
		__manager = manager;
	}
	
	public Context getContext()
	{
		return __context;
	}
	
	public CommandManager getCommandManager()
	{
		return __manager;
	}
	
	protected void initialize()
	{
		//use this method in your subclass to bind commands
	}

}
