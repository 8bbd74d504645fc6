/*
 * Runs the task once: a single slot whose delay is zero.
 */
package com.tellerel.base.network;

public class NoRetryStrategy extends RetryStrategy {
    //region Consructors
    public NoRetryStrategy() {
        super(new long[1]);
    }
    //endregion
}
