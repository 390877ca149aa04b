package com.privirex.app.util;

/**
 * Told when a refresh has completed; pages and tab hosts pass it on to their visible children.
 */
public interface CompletionCallback {
    void onComplete();
}
