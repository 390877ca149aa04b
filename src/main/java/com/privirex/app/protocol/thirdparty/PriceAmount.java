/*
 * Serializable price and amount pair; the copy constructor copies both fields from another
 * instance.
 */
package com.privirex.app.protocol.thirdparty;

import java.io.Serializable;

public class PriceAmount implements Serializable {
    public double price;
    public double amount;

    public PriceAmount() {
    }

    public PriceAmount(PriceAmount input) {
        this.price = input.price;
        this.amount = input.amount;
    }
}
