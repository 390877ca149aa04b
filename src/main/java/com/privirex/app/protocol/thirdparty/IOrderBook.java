/*
 * Gives an order book's buy and sell sides as PriceAmount lists.
 */
package com.privirex.app.protocol.thirdparty;

import java.util.List;

public interface IOrderBook {
    List<PriceAmount> getBuyList();
    List<PriceAmount> getSellList();
}
