/*
 * Gives the ask and bid price levels of a market's book.
 */
package com.privirex.app.protocol.thirdparty;

import java.util.List;

public interface OrderBook {
    List<PriceLevel> getAsks();
    List<PriceLevel> getBids();
}
