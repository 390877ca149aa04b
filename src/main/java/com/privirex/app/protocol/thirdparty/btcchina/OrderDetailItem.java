/*
 * One fill of an order: its price and traded amount.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import java.io.Serializable;

public class OrderDetailItem implements Serializable {
	public double price;
	public double amount;

	public OrderDetailItem(double aPrice, double aAmount) {
		this.price = aPrice;
		this.amount = aAmount;
	}
}
