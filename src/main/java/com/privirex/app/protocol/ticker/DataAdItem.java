package com.privirex.app.protocol.ticker;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One data ad of the price detail header: a primary line (a name and a figure, e.g. "OKCoin
 * ￥2310.5"), a secondary line, and the link both lines open.
 */
public class DataAdItem implements Serializable {

	private String name;
	private String primary_data;
	public String secondary_data;
	public String link;

	/**
	 * link is required; the texts become "" when missing.
	 */
	public DataAdItem(JSONObject object) throws JSONException {
		name = object.optString("name", "");
		primary_data = object.optString("primary_data", "");
		secondary_data = object.optString("secondary_data", "");
		link = object.getString("link");
	}

	/**
	 * The name and the primary figure, separated by a space; just the figure when the name is
	 * blank.
	 */
	public String getDisplayString() {
		if (name.trim().length() == 0) {
			return primary_data;
		}
		return name.trim() + " " + primary_data;
	}
}
