/*
 * Builds a list of TradeRecord objects from the response's "trades" array after BaseResult has
 * read the status fields from the same JSON.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.protocol.thirdparty.Transaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeListResult extends BaseResult {
	private List<Transaction> trades = new ArrayList<Transaction>();
	public TradeListResult(String json) throws JSONException {
		super(json);
		JSONObject obj = new JSONObject(json);	
		JSONArray array = obj.getJSONArray("trades");
		
		// The loop adds elements from last to first, and the reverse below restores array order,
		// so trades.get(0) holds array element 0.
		for (int i= array.length() - 1; i >= 0; i--) {
			TradeRecord trade = new TradeRecord(array.getString(i));
			trades.add(trade);
		}
		
		Collections.reverse(trades);
	}

	public List<Transaction> getTrades() {
		return trades;
	}
}
