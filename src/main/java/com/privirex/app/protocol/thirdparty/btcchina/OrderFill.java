/*
 * One fill of an order: price and amount, set once in the constructor and read directly.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import java.io.Serializable;

public class OrderFill implements Serializable
{
    public OrderFill(double price, double amount)
    {
        this.price = price;
        this.amount = amount;
    }

    public double price;
    public double amount;
}
