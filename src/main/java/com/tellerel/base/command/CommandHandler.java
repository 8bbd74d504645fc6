/*
 * Contract for code that runs a named command with typed parameters and reports whether it can
 * run.
 */
package com.tellerel.base.command;

import android.content.Context;

public interface CommandHandler<ParamType,ReturnType> {
	ReturnType execute(Context context, CustomCommand<ParamType,ReturnType> command, ParamType parameters);
	boolean canExecute(Context context, CustomCommand<ParamType,ReturnType> command, ParamType parameters);
}
