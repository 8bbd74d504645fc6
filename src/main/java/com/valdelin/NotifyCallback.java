/*
 * A single completion callback with no result or error argument.
 */
package com.valdelin;

/**
 * Called once when the work it was handed to has ended, whatever its outcome.
 */
public interface NotifyCallback {
    void onComplete();
}
