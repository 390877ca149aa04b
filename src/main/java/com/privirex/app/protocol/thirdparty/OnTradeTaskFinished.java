/*
 * Callback run when a trade market task ends, passing that market.
 */
package com.privirex.app.protocol.thirdparty;

public interface OnTradeTaskFinished {
    void onTradeTaskFinished(ITradeMarket tradeMarket);
}
