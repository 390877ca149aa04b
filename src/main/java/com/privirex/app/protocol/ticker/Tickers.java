package com.privirex.app.protocol.ticker;

import org.json.JSONException;

/**
 * A coin group's tickers looked up by their display name, as the older instrumentation tests
 * compare them with the rows on screen.
 */
public class Tickers extends MarketTickers {

	public Tickers(String jsonString) throws JSONException {
		super(jsonString);
	}

	/**
	 * Names are compared trimmed. Returns null when no ticker has the name.
	 */
	public Ticker getItemByMarketName(String marketName) {
		for (int i = 0; i < size(); i++) {
			Ticker ticker = getTicker(i);
			if (ticker.name.trim().equals(marketName.trim())) {
				return ticker;
			}
		}
		return null;
	}
}
