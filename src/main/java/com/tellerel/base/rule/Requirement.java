/*
 * Contract for checking whether a context meets a condition, optionally using extra arguments.
 */
package com.tellerel.base.rule;

public interface Requirement<T> {
	boolean isSatisfiedBy(T context, Object... arguments);
}
