/*
 * Parses a getTransactions reply into Transaction objects. The base Result reads any error first,
 * then each entry of result.transaction is copied into a new Transaction, with the timestamp
 * turned into a Date.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.TransactionType;
import com.privirex.app.util.Misc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transactions extends Result implements Serializable {

	private List<Transaction> mItems = new ArrayList<Transaction>();

	public Transactions(String json) throws JSONException {
		super(json);

		// The reply is parsed again here after Result has parsed it, and a missing result or
		// transaction key makes this constructor throw JSONException.
		JSONObject jsonObj = new JSONObject(json);
		JSONArray jsonOrders = jsonObj.getJSONObject("result").getJSONArray("transaction");
		for (int i = 0; i < jsonOrders.length(); ++i) {

			JSONObject jsonTrans = jsonOrders.getJSONObject(i);
			Transaction trans = new Transaction();
			trans.id = jsonTrans.getLong("id");
			trans.type = TransactionType.fromString(jsonTrans.getString("type"));
			trans.btc_amount = jsonTrans.getDouble("btc_amount");
			trans.cny_amount = jsonTrans.getDouble("cny_amount");
			// The date arrives as a numeric timestamp and is converted by Misc.timeStampToDate,
			// the same way Orders does it.
			trans.date = Misc.timeStampToDate(jsonTrans.getLong("date"));

			mItems.add(trans);
		}
	}

	public List<Transaction> getItems() {
		return mItems;
	}

	public int count() {
		return mItems.size();
	}

	public Transaction get(int index) {
		return mItems.get(index);
	}
}
