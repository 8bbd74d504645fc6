package com.tellerel.base.network;

import java.util.concurrent.Callable;

/**
 * The array length is the number of attempts. Entry i is the milliseconds slept after failed
 * attempt i. For example, {0, 1000, 5000} runs up to three times and sleeps 0, 1000 and 5000 ms.
 */
public abstract class RetryStrategy {
    //region Constants
    private static final String NAME = RetryStrategy.class.getCanonicalName();
    //endregion

    //region Members
    private final long[] mRepeatArray;
    private final int mMaxAttempts;
    /**
     * This counter is never reset, so an instance runs its attempts once in total. Later execute
     * calls return false without calling the task.
     */
    private int mAttempt;
    //endregion

    //region Consructors
    public RetryStrategy(long[] repeatArray) {
        mRepeatArray = repeatArray;
        mMaxAttempts = mRepeatArray.length;
        mAttempt = 0;
    }
    //endregion

    //region Public Methods
    public boolean execute(Callable<Boolean> task) {
        boolean tasksResult = false;
        Exception tasksException = null;

        //Run the task until no retry is wanted or the max number of attempts is reached
        while (mAttempt < mMaxAttempts) {
            tasksException = null;

            try {
                tasksResult = task.call();
            } catch (Exception e) {
                tasksException = e;
            }

            // By default only the result decides a retry and the exception is ignored. Subclasses
            // may override this.
            if (!shouldRetry(tasksResult, tasksException)) {
                break;
            }

            // This also runs after the last attempt, so the final slot's delay is slept before
            // giving up.
            delayRetry();
            ++mAttempt;
        }

        return tasksResult;
    }
    //endregion

    //region Protected Methods
    protected boolean shouldRetry(boolean tasksResult, Exception tasksException) {
        return !tasksResult;
    }

    protected void delayRetry() {
        if (mRepeatArray[mAttempt] > 0) {
            try {
                Thread.sleep(mRepeatArray[mAttempt]);
            } catch (InterruptedException e) {
                // An interrupt only cuts this delay short; the remaining attempts still run.
                e.printStackTrace();
            }
        }
    }
    //endregion
}
