/*
 * Parses one order object into fields and answers the shared Order interface from them. Price and
 * total come from the initial rate and amount, and the unfilled part comes from the buy or sell
 * amount according to the order side. The filled part is the difference between total and
 * unfilled.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.protocol.thirdparty.OrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.FormatHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Order implements com.privirex.app.protocol.thirdparty.Order {
	private String id;
	private double sellAmount;
	private double buyAmount;
	private String pair;
	private TradeType type;
	private double rate;
	private double amount;
	private double initialRate;
	private double initialAmount;
	private OrderStatus status;
	private long timeUnix;

	public Order(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		id = jsonObject.getString("id");
		// optDouble gives NaN when the key is missing, and that NaN then carries into
		// getUnfilledAmount and getFilledAmount.
		sellAmount = jsonObject.optDouble("sell_amount");
		buyAmount = jsonObject.optDouble("buy_amount");
		pair = jsonObject.getString("pair");
		type = TradeType.parse(jsonObject.getString("type"));
		rate = jsonObject.getDouble("rate");
		amount = jsonObject.getDouble("amount");
		initialRate = jsonObject.getDouble("initial_rate");
		initialAmount = jsonObject.getDouble("initial_amount");
		status = OrderStatus.fromString(jsonObject.optString("status"));
		// Long.MAX_VALUE marks a missing time_unix, and getCreatedAt then returns the current
		// time.
		timeUnix = jsonObject.optLong("time_unix", Long.MAX_VALUE);
	}

	@Override
	public TradeType getType() {
		return type;
	}

	@Override
	public String getId() {
		return this.id;
	}

	@Override
	public double getPrice() {
		return initialRate;
	}

	@Override
	public double getAveragePrice() {
		return 0D;
	}

	@Override
	public double getUnfilledAmount() {
		// A BUY reads buy_amount, and every other type reads sell_amount.
		return getType().equals(TradeType.BUY) ? buyAmount : sellAmount;
	}

	@Override
	public double getFilledAmount() {
		// Example: initial_amount 2.0 on a BUY with buy_amount 0.5 gives 0.5 unfilled and 1.5
		// filled.
		return getTotalAmount() - getUnfilledAmount();
	}

	@Override
	public double getTotalAmount() {
		return initialAmount;
	}

	@Override
	public Date getCreatedAt() {
		return timeUnix == Long.MAX_VALUE ? new Date() : FormatHelper.fromUnixSeconds(timeUnix);
	}

	@Override
	public OrderStatus getStatus() {
		return status;
	}

	public String getPair() {
		return pair;
	}
}
