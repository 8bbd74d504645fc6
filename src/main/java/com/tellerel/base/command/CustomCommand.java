/*
 * Command identified by a name string and typed by its parameter and return types.
 */
package com.tellerel.base.command;

public class CustomCommand<ParamType, ReturnType> {

	/**
	 * Shared single instances standing for an empty result and empty parameters.
	 */
	public static final EmptyReturnValue EMPTY_VALUE = new EmptyReturnValue();
	public static final EmptyCommandParameters EMPTY_PARAM = new EmptyCommandParameters();
	
	private String __name;
	
	public CustomCommand(String name)
	{
		__name = name;
	}
	
	public String getName()
	{
		return __name;
	}
}
