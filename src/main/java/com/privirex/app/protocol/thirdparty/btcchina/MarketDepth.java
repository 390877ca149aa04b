/*
 * Holds one market depth reply as two DepthList sides, bids and asks, read from
 * result.market_depth. It can also be built from another MarketDepth, and either side can be
 * handed out as is or reversed.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketDepth extends Result implements Serializable {

	private DepthList mBuyItems;
	private DepthList mSellItems;

	/**
	 * The implicit Result() call leaves code at 0, so a copy always reports success whatever the
	 * source held.
	 */
	public MarketDepth(MarketDepth marketDepth) {
		mBuyItems = marketDepth.getBuyList(false).cloneItems();
		mSellItems = marketDepth.getSellList(false).cloneItems();
	}

	public MarketDepth(String json) throws JSONException {
		super(json);

		JSONObject jsonObj = new JSONObject(json);
		JSONObject jsonMarketDepth = jsonObj.getJSONObject("result").getJSONObject("market_depth");
		mBuyItems = new DepthList(jsonMarketDepth.getString("bid"));
		mSellItems = new DepthList(jsonMarketDepth.getString("ask"));
	}

	/**
	 * With reverse false the held list itself is returned, so changes the caller makes show up in
	 * this object; with reverse true the result of cloneReversedItems is returned.
	 */
	public DepthList getBuyList(boolean reverse) {
		return (reverse) ? mBuyItems.cloneReversedItems() : mBuyItems;
	}

	public DepthList getSellList(boolean reverse) {
		return (reverse) ? mSellItems.cloneReversedItems() : mSellItems;
	}
}
