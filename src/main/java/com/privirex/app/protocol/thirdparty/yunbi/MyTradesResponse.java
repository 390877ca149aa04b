/*
 * Parses a top-level JSON array of trades into MyTrade objects kept in array order, after
 * ErrorResponse has looked for an error object.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.Transaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MyTradesResponse extends ErrorResponse implements Serializable {
	private List<Transaction> trades = new ArrayList<Transaction>();

	public MyTradesResponse(String json) throws JSONException {
		super(json);
		// A reply that is a JSON object rather than an array makes this constructor throw
		// JSONException.
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			MyTrade trade = new MyTrade(array.getString(i));
			trades.add(trade);
		}
	}

	public List<Transaction> getTrades() {
		return trades;
	}

}
