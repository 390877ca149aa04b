/*
 * One row of an order book, holding a price and an amount, with a constructor that copies both
 * fields.
 */
package com.privirex.app.protocol.thirdparty;

import java.io.Serializable;

public class PriceLevel implements Serializable {
    public double price;
    public double amount;

    public PriceLevel() {
    }

    public PriceLevel(PriceLevel priceLevel) {
        price = priceLevel.price;
        amount = priceLevel.amount;
    }
}
