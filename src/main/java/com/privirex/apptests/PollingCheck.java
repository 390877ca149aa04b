/*
 * Repeatedly evaluates a condition every 50 ms until it holds or a timeout runs out, and fails the
 * running JUnit test otherwise. Subclasses implement check() and call run(); the static check()
 * takes a Callable and a failure message instead.
 */
package com.privirex.apptests;

import java.util.concurrent.Callable;

import junit.framework.Assert;

/**
 * Utility class for polling.
 */
public abstract class PollingCheck {

    private static final long TIME_SLICE = 50;
    /**
     * With the default of 3000 ms, run() evaluates the condition at most 61 times: once up front,
     * then after each of 60 sleeps.
     */
    private long mTimeout = 3000;

    public PollingCheck() {
    }

    public PollingCheck(long timeout) {
        mTimeout = timeout;
    }

    protected abstract boolean check();

    public void run() {
        // The first check happens before any sleep, so a zero or negative timeout still gets one
        // evaluation.
        if (check()) {
            return;
        }

        long timeout = mTimeout;
        while (timeout > 0) {
            try {
                Thread.sleep(TIME_SLICE);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of silently ending the wait.
                Assert.fail("unexpected InterruptedException");
            }

            if (check()) {
                return;
            }

            // Only sleep time is subtracted, so a slow check() stretches the real wait beyond the
            // nominal timeout.
            timeout -= TIME_SLICE;
        }

        Assert.fail("unexpected timeout");
    }

    /**
     * Polls the given condition until it holds or the timeout runs out.
     */
    public static void check(CharSequence message, long timeout,
                             Callable<Boolean> callable) throws Exception {
        // Unlike run(), a timeout of zero or less fails at once without calling the callable.
        while (timeout > 0) {
            if (callable.call()) {
                return;
            }

            Thread.sleep(TIME_SLICE);
            timeout -= TIME_SLICE;
        }
        Assert.fail(message.toString());
    }
}
