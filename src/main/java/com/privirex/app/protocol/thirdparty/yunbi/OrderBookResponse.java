/*
 * Parses the "bids" and "asks" arrays into PriceLevel lists that keep the reply's order, after
 * ErrorResponse has read any error block.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.OrderBook;
import com.privirex.app.protocol.thirdparty.PriceLevel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBookResponse extends ErrorResponse implements OrderBook {
	private List<PriceLevel> bids = new ArrayList<PriceLevel>();
	private List<PriceLevel> asks = new ArrayList<PriceLevel>();

	public OrderBookResponse(String json) throws JSONException {
		super(json);
		JSONObject obj = new JSONObject(json);
		// Both keys must exist; getJSONArray throws JSONException when either is missing.
		this.parseLevels(bids, obj.getJSONArray("bids"));
		this.parseLevels(asks, obj.getJSONArray("asks"));
	}

	// Each level is a [price, amount] pair
	private void parseLevels(List<PriceLevel> levels, JSONArray array)
			throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			JSONArray level = array.getJSONArray(i);

			PriceLevel l = new PriceLevel();
			// getDouble accepts numeric strings as well as numbers, so levels sent as quoted
			// values also parse.
			l.price = level.getDouble(0);
			l.amount = level.getDouble(1);

			levels.add(l);
		}
	}

	@Override
	public List<PriceLevel> getBids() {
		return bids;
	}

	@Override
	public List<PriceLevel> getAsks() {
		return asks;
	}

}
