package com.privirex.app.protocol.asset;

import com.privirex.app.protocol.Result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of wallet transactions with the current balance and the wallet's receive address
 * (code). A failed reply leaves the page empty, balance 0 and code null.
 */
public class TransactionPage extends Result {
	private List<Transaction> transactions = new ArrayList<Transaction>();

	public Double balance = 0.0;
	public String code;

	public TransactionPage(String response) throws JSONException {
		super(response);

		JSONObject data = getData();
		if (isSuccess() && data != null) {
			JSONArray list = data.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				transactions.add(new Transaction(list.getJSONObject(i)));
			}
			balance = data.getDouble("balance");
			// null, not "", when the reply has no address.
			code = data.has("address") ? data.getString("address") : null;
		}
	}

	public int getCount() {
		return transactions.size();
	}

	public Transaction get(int i) {
		return transactions.get(i);
	}
}
