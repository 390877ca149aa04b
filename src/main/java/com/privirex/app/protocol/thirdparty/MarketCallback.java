/*
 * Signals that a market finished loading and passes that market to read from.
 */
package com.privirex.app.protocol.thirdparty;

public interface MarketCallback {
    void onLoaded(Market Market);
}
