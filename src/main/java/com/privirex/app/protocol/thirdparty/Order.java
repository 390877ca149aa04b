package com.privirex.app.protocol.thirdparty;

import java.util.Date;

/**
 * Read-only view of one order as reported by a market.
 */
public interface Order {
    TradeType getType();
    String getId();
    double getAmount();
    double getPrice();
    double getFee();
    double getTotal();
    double getFilled();
    Date getCreatedAt();
    OrderStatus getStatus();
}
