/*
 * Reads a text ad's description and link from the reply's data object, after Result has parsed the
 * same string.
 */
package com.privirex.app.protocol.miner;

import com.privirex.app.protocol.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class MinerTextAd extends Result {

	public String desc;
	public String link;
	
	public MinerTextAd(String jsonString) throws JSONException {
		super(jsonString);
		
		JSONObject jsonObject = new JSONObject(jsonString);
		JSONObject dataNode = jsonObject.getJSONObject("data");
		
		// A missing desc or link becomes an empty string, but a missing data object throws.
		desc = dataNode.optString("desc", "");
		link = dataNode.optString("link", "");
	}

}
