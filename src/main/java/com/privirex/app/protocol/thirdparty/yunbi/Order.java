/*
 * Parses one order object into fields served through the thirdparty Order interface. The class
 * shares its simple name with that interface, so the interface is always written fully qualified
 * here and in OpenOrders.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.OrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.FormatHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Order implements com.privirex.app.protocol.thirdparty.Order {

	private String orderId;
	private TradeType side;
	private double price;
	private double avgPrice;
	private OrderStatus state;
	private String market;
	private Date createdAt;
	private double volume;
	private double remainingVolume;
	private double executedVolume;
	private int tradesCount;
	private String ordType;

	/**
	 * Every key except "ord_type" is read with a get call, so a missing key throws JSONException.
	 * "ord_type" falls back to an empty string through optString.
	 */
	public Order(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		orderId = obj.getString("id");
		// side is mapped by TradeType.parse and state by OrderStatus.fromString; getType and
		// getStatus return these mapped values.
		side = TradeType.parse(obj.getString("side"));
		price = obj.getDouble("price");
		avgPrice = obj.getDouble("avg_price");
		state = OrderStatus.fromString(obj.getString("state"));
		market = obj.getString("market");
		createdAt = FormatHelper.parseIsoDateT(obj.getString("created_at"));
		volume = obj.getDouble("volume");
		remainingVolume = obj.getDouble("remaining_volume");
		executedVolume = obj.getDouble("executed_volume");
		tradesCount = obj.getInt("trades_count");
		ordType = obj.optString("ord_type");
	}

	@Override
	public TradeType getType() {
		return side;
	}

	@Override
	public String getId() {
		return orderId;
	}

	/**
	 * The interface getters read these fields: getPrice reads price, getAveragePrice reads
	 * avg_price, getUnfilledAmount reads remaining_volume, getFilledAmount reads executed_volume
	 * and getTotalAmount reads volume.
	 */
	@Override
	public double getPrice() {
		return this.price;
	}

	@Override
	public double getAveragePrice() {
		return this.avgPrice;
	}

	@Override
	public double getUnfilledAmount() {
		return this.remainingVolume;
	}

	@Override
	public double getFilledAmount() {
		return this.executedVolume;
	}

	@Override
	public double getTotalAmount() {
		return this.volume;
	}

	@Override
	public Date getCreatedAt() {
		return this.createdAt;
	}

	@Override
	public OrderStatus getStatus() {
		return this.state;
	}

}
