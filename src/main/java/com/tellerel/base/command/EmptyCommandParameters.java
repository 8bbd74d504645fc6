/*
 * Concrete parameter type that carries no data, for commands without parameters.
 */
package com.tellerel.base.command;

public class EmptyCommandParameters extends CustomCommandParameters {

}
