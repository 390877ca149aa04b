/*
 * Describes a placed order: side, id, prices, filled and unfilled amounts, creation time and
 * status.
 */
package com.privirex.app.protocol.thirdparty;

import java.util.Date;

public interface Order {
    TradeType getType();
    String getId();
    double getPrice();
    double getAveragePrice();
    double getUnfilledAmount();
    double getFilledAmount();
    double getTotalAmount();
    Date getCreatedAt();
    OrderStatus getStatus();
}
