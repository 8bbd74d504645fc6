/*
 * Pairs one command with the handler that serves it; both references are set at construction and
 * only read afterwards.
 */
package com.tellerel.base.command;

public class CommandHandlerBinding<ParamType, ReturnType> {
	
	private CustomCommand<ParamType,ReturnType> __command;
	private CommandHandler<ParamType,ReturnType> __handler;
	
	public CommandHandlerBinding(CustomCommand<ParamType,ReturnType> command, CommandHandler<ParamType, ReturnType> handler)
	{
		__command = command;
		__handler = handler;
	}
	
	public CustomCommand<ParamType,ReturnType> getCommand()
	{
		return __command;
	}
	
	public CommandHandler<ParamType,ReturnType> getHandler()
	{
		return __handler;
	}

}
