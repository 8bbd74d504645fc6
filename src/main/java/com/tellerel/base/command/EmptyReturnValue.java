package com.tellerel.base.command;

/**
 * The shared instance is CustomCommand.EMPTY_VALUE; return it instead of null.
 */
public class EmptyReturnValue {
	/*
	 * Used as a marker class to determine that the value that is being 
	 * returned is empty, but not NULL.
	 */
}
