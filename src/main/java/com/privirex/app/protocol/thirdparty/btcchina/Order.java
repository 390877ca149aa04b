/*
 * One exchange order as filled in by Orders, exposed through IOrder. Amounts are kept as the
 * remaining part and the original total, and the filled part is derived from them; average price
 * comes from the attached OrderDetail.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IOrder;
import com.privirex.app.protocol.thirdparty.OrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable, IOrder {
	public long id;
	public TradeType type;
	public double price;
	public CurrencyType currency;
	public double amount;
	/**
	 * amount is the part still open and amount_original is the full size, so amount should not
	 * exceed amount_original.
	 */
	public double amount_original;
	public Date date;
	public OrderStatus status;
	public OrderDetail detail;

	@Override
	public TradeType getTradeType() {
		return this.type;
	}

	@Override
	public String getId() {
		return String.valueOf(this.id);
	}

	@Override
	public double getPrice() {
		return this.price;
	}

	@Override
	public double getAveragePrice() {
		// Orders always sets detail, giving 0.0 when the reply had no details; an Order built any
		// other way needs detail set before this call.
		return this.detail.getAveragePrice();
	}

	@Override
	public double getUnfilledAmount() {
		return this.amount;
	}

	@Override
	public double getFilledAmount() {
		// Example: amount_original 2.0 and amount 0.5 give a filled amount of 1.5.
		return this.amount_original - this.amount;
	}

	@Override
	public double getTotalAmount() {
		return this.amount_original;
	}

	@Override
	public Date getDate() {
		return this.date;
	}

	@Override
	public OrderStatus getStatus() {
		return this.status;
	}
}
