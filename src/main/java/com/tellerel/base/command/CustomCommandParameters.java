/*
 * Abstract base type for command parameter objects; it declares no members.
 */
package com.tellerel.base.command;

public abstract class CustomCommandParameters {

}
