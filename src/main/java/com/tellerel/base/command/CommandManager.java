/*
 * Keeps one handler per command name and forwards both questions and runs to it, passing the
 * manager's context. bind fills the name-keyed map, and canExecuteCommand and executeCommand both
 * go through getHandler. A command therefore works only after a bind with its name. A different
 * CustomCommand object with the same name reaches the same handler.
 */
package com.tellerel.base.command;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Binds handlers to commands by command name and runs them with this manager's context. The
 * context is only used when a command is asked about or run, never in the constructor.
 */
public class CommandManager {

	private Context __context;
	/**
	 * Keyed by command name, not by command object; getHandler's cast restores the wildcard types.
	 */
	private Map<String, CommandHandlerBinding<?, ?>> __bindings = new HashMap<String, CommandHandlerBinding<?, ?>>();

	public CommandManager(Context context)
	{
		__context = context;
	}

	/**
	 * A later binding for the same command name replaces the earlier one.
	 */
	public <ParamType, ReturnType> CommandManager bind(CustomCommand<ParamType, ReturnType> command, CommandHandler<ParamType, ReturnType> handler)
	{
		__bindings.put(command.getName(), new CommandHandlerBinding<ParamType, ReturnType>(command, handler));
		return this;
	}

	public <ParamType, ReturnType> boolean canExecuteCommand(CustomCommand<ParamType, ReturnType> command, ParamType parameters)
	{
		CommandHandler<ParamType, ReturnType> handler = getHandler(command);
		// An unbound command gives false without calling anything; otherwise the handler decides.
		return handler != null && handler.canExecute(__context, command, parameters);
	}

	/**
	 * Throws when no handler is bound to the command.
	 */
	public <ParamType, ReturnType> ReturnType executeCommand(CustomCommand<ParamType, ReturnType> command, ParamType parameters) throws Exception
	{
		CommandHandler<ParamType, ReturnType> handler = getHandler(command);
		if (handler == null)
			throw new Exception("No handler bound to command " + command.getName());

		// Any exception the handler throws passes through unchanged.
		return handler.execute(__context, command, parameters);
	}

	@SuppressWarnings("unchecked")
	private <ParamType, ReturnType> CommandHandler<ParamType, ReturnType> getHandler(CustomCommand<ParamType, ReturnType> command)
	{
		// The cast is unchecked, so each command name must always be used with the same parameter
		// and return types.
		CommandHandlerBinding<ParamType, ReturnType> binding = (CommandHandlerBinding<ParamType, ReturnType>) __bindings.get(command.getName());
		return binding == null ? null : binding.getHandler();
	}
}
