package com.privirex.app.protocol.ticker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The header data ads of a market, in the order the server sent them; the price detail header
 * shows them one after another.
 */
public class DataAds implements Serializable {

	private List<DataAdItem> items = new ArrayList<DataAdItem>();

	public DataAds(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			items.add(new DataAdItem(array.getJSONObject(i)));
		}
	}

	public int size() {
		return items.size();
	}

	public DataAdItem get(int index) {
		return items.get(index);
	}
}
