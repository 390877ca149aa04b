/*
 * Parses a depth response into bid and ask lists of PriceLevel, kept in the order the server sends
 * them, and reports success from its result field. The ErrorResponse superclass constructor parses
 * the same JSON first.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.protocol.thirdparty.PriceLevel;
import com.privirex.app.protocol.thirdparty.yunbi.ErrorResponse;
import com.privirex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBook extends ErrorResponse implements com.privirex.app.protocol.thirdparty.OrderBook {

	private String result;
	private List<PriceLevel> bids = new ArrayList<PriceLevel>();
	private List<PriceLevel> asks = new ArrayList<PriceLevel>();

	public OrderBook(String json) throws JSONException {
		super(json);

		// A missing result, bids or asks throws JSONException, so such a reply fails instead of
		// producing an empty book.
		JSONObject jsonObject = new JSONObject(json);
		result = jsonObject.getString("result");
		parseLevels(bids, jsonObject.getJSONArray("bids"));
		parseLevels(asks, jsonObject.getJSONArray("asks"));
	}

	/**
	 * Each entry must be a two-element array of price then amount; for example [6000.5, 1.2] gives
	 * price 6000.5 and amount 1.2.
	 */
	private void parseLevels(List<PriceLevel> levels,JSONArray array) throws JSONException {
		for(int x = 0; x<= array.length()-1;x++) {
			JSONArray depth = array.getJSONArray(x);
			PriceLevel priceLevel = new PriceLevel();
			priceLevel.price = depth.getDouble(0);
			priceLevel.amount =  depth.getDouble(1);
			levels.add(priceLevel);
		}
	}

	@Override
	public List<PriceLevel> getAsks() {
		return asks;
	}

	@Override
	public List<PriceLevel> getBids() {
		return bids;
	}

	@Override
	public boolean isSuccess() {
		return !AppUtils.isBlank(result) && result.trim().equalsIgnoreCase("true");
	}
}
