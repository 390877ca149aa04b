/*
 * Parses a price response in which err_code gates everything else. An optional config block gives
 * a market config version and a MarketConfigs, and the price array becomes CustomTicker objects
 * kept in response order.
 */
package com.privirex.app.protocol.customticker;

import com.privirex.app.protocol.marketconfig.MarketConfigs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomTickers {

	public String marketConfigVer;

	private int errorCode;

	private MarketConfigs marketsConfig;

	public final List<CustomTicker> mTickers = new ArrayList<CustomTicker>();

	public CustomTickers(String jsonString) throws JSONException {
		JSONObject object = new JSONObject(jsonString);

		errorCode = object.getInt("err_code");
		// On a nonzero code nothing else is read, so the list stays empty and both config fields
		// stay null.
		if (errorCode == 0) {
			JSONObject dataNode = object.getJSONObject("data");
			JSONObject configNode = dataNode.optJSONObject("config");
			if (configNode != null) {
				marketConfigVer = Integer.toString(configNode.getInt("ver"));
				marketsConfig = new MarketConfigs(configNode.getString("data"));
			}
			JSONArray array = dataNode.getJSONArray("price");
			// Walking backwards while inserting at index 0 keeps the array's original order.
			for (int i = array.length() - 1; i >= 0; i--) {
				mTickers.add(0, new CustomTicker(array.getString(i)));
			}
		}
	}

	public CustomTicker getTicker(String id) {
		// The linear scan starts from the end, so with duplicate ids the later entry wins; it
		// returns null when no id matches.
		for (int i = mTickers.size() - 1; i >= 0; i--) {
			CustomTicker ticker = mTickers.get(i);
			if (ticker.id.equals(id)) {
				return ticker;
			}
		}
		return null;
	}

	public final List<CustomTicker> getTickers() {
		return mTickers;
	}

	public MarketConfigs getMarketsConfig() {
		return marketsConfig;
	}

	public boolean isSuccess() {
		return errorCode == 0;
	}

}
