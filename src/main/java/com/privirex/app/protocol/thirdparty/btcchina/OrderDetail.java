/*
 * Parses an order's fills from a JSON array of price and amount objects and computes their
 * amount-weighted average price once, at construction.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail implements Serializable {

	private List<OrderDetailItem> mItems = new ArrayList<OrderDetailItem>();
	private double mAveragePrice = 0.0;

	/**
	 * Used when an order has no details: no items and an average of 0.0.
	 */
	public OrderDetail() {
	}

	public OrderDetail(String json) throws JSONException {
		JSONArray jsonAll = new JSONArray(json);
		int size = jsonAll.length();

		double totalFund = 0;
		double totalAmount = 0;
		for (int i = 0; i < size; ++i) {
			JSONObject jsonItem = jsonAll.getJSONObject(i);
			OrderDetailItem item = new OrderDetailItem(jsonItem.getDouble("price"), jsonItem.getDouble("amount"));
			totalFund += (item.price * item.amount);
			totalAmount += item.amount;
			mItems.add(item);
		}

		// Example: fills (100, 1) and (200, 3) give 700 / 4 = 175. An empty array gives 0 / 0,
		// which is NaN in double arithmetic.
		mAveragePrice = totalFund / totalAmount;
	}

	public double getAveragePrice() {
		return mAveragePrice;
	}
}
