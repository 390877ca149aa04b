/*
 * Read-only view of an order: id, date, type, status, price, average price, and total, filled and
 * unfilled amounts.
 */
package com.privirex.app.protocol.thirdparty;

import java.util.Date;

public interface IOrder {
    double getAveragePrice();

    Date getDate();

    double getFilledAmount();

    String getId();

    double getPrice();

    OrderStatus getStatus();

    double getTotalAmount();

    TradeType getTradeType();

    double getUnfilledAmount();
}
