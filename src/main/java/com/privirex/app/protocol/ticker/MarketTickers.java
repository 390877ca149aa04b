package com.privirex.app.protocol.ticker;

import com.privirex.app.protocol.marketconfig.MarketConfigs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The tickers of one coin group, in server order, with the group's market configs and the market
 * the server puts on top (blank when it names none). Parsed from the plain object
 * {"top":…,"config":{…},"tickers":[…]}.
 */
public class MarketTickers {

	public String top;
	public MarketConfigs marketConfigs;
	private List<Ticker> tickers = new ArrayList<Ticker>();

	public MarketTickers(String jsonString) throws JSONException {
		JSONObject object = new JSONObject(jsonString);
		top = object.optString("top", "");
		// The configs use the same shape as price/m_get_markets_config.
		marketConfigs = new MarketConfigs(object.getJSONObject("config").toString());
		JSONArray array = object.getJSONArray("tickers");
		for (int i = 0; i < array.length(); i++) {
			tickers.add(new Ticker(array.getJSONObject(i)));
		}
	}

	public Iterator<Ticker> iterator() {
		return tickers.iterator();
	}

	public int size() {
		return tickers.size();
	}

	public Ticker getTicker(int index) {
		return tickers.get(index);
	}

	/**
	 * Ids are compared trimmed. Returns -1 when no ticker has the id.
	 */
	public int indexOfId(String marketId) {
		for (int i = 0; i < tickers.size(); i++) {
			if (tickers.get(i).id.trim().equals(marketId.trim())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns null when no ticker has the id.
	 */
	public Ticker findById(String marketId) {
		int index = indexOfId(marketId);
		return index < 0 ? null : tickers.get(index);
	}
}
