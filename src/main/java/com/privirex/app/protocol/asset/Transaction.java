package com.privirex.app.protocol.asset;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One wallet transaction as the asset list shows it. It is a bill read from the same JSON; the
 * list line is "category-description", i.e. the reason word and the counterparty.
 */
public class Transaction extends Bill {

	public Transaction(JSONObject json) throws JSONException {
		super(json);
	}

	public String getCategory() {
		return getReasonText();
	}

	public String getDescription() {
		return getCounterparty();
	}
}
