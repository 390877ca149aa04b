/*
 * Plain category enum with three values and no extra data.
 */
package com.privirex.app.protocol.privirex.common.model;

public enum ExchangeTodoCategory {
    BUY, SELL, ARBITRATE
}
