/*
 * Holds one entry of a bill list, read from its JSON object. Id, type, amount, reason, time and
 * state are required. The counterparty user is read only for type 0. The getters turn the type,
 * reason and state codes into display text through app strings and the wordbook.
 */
package com.privirex.app.protocol.asset;

import com.privirex.app.R;
import com.privirex.app.UserManager;
import com.privirex.app.protocol.common.User;
import com.privirex.app.protocol.wordbook.Wordbook;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Bill implements Serializable{
	public final String id;
	public final int txType;
	public final User user;
	public final double amount;
	public final String reason;
	public final Date time;
	public final String state;
	
	public Bill(JSONObject json) throws JSONException {
		id = json.getString("id");
		txType = json.getInt("txType");
		// crsUser is required only for type 0; for every other type user is null.
		if (txType == 0) {
			user = new User(json.getJSONObject("crsUser"));
		} else {
			user = null;
		}
		amount = json.getDouble("amount");
		reason = json.getString("reason");
		// "time" is read as Unix seconds.
		time = FormatHelper.fromUnixSeconds(json.getLong("time"));
		state = json.getString("state");
	}

	/**
	 * Type 0 gives the user's name, or "unknown" without a user; types 1 and 2 give fixed labels;
	 * any other type gives "unknown".
	 */
	public String getCounterparty() {
		String CrsUser;

		switch (txType) {
			case 0:
				CrsUser = user == null ? AppUtils.getAppString(R.string.unknown)
						: user.name;
				break;
			case 1:
				CrsUser = AppUtils.getAppString(R.string.bitcoin_network);
				break;
			case 2:
				CrsUser = AppUtils.getAppString(R.string.bitcoin_kan);
				break;
			default:
				CrsUser = AppUtils.getAppString(R.string.unknown);
				break;
		}
		return CrsUser;
	}
	/**
	 * Looks up the raw reason code in the transaction-reason wordbook entries, passing the code
	 * itself as the last argument.
	 */
	public String getReasonText() {
		return UserManager.getInstance().getWord(Wordbook.CATEGORY_TX,
				Wordbook.ITEM_TX_REASON, reason, reason);
	}
	public String getStateText() {
		return UserManager.getInstance().getWord(Wordbook.CATEGORY_TX,
				Wordbook.ITEM_TX_STATE, state, state);
	}
}
