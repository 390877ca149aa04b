/*
 * Extends Result with the full detail of one transaction, which is read only when the reply
 * reports success. It can hold a counterparty user, a bitcoin transfer, and service data. The
 * getters combine the transaction type with these optional parts to build the counterparty,
 * description and confirmation texts shown to the user.
 */
package com.privirex.app.protocol.asset;

import com.privirex.app.R;
import com.privirex.app.UserManager;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.common.ServiceDsp;
import com.privirex.app.protocol.common.User;
import com.privirex.app.protocol.wordbook.Wordbook;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TransactionDetail extends Result {

	public String userId;
	public int txType;
	public User user;
	public BtcTxDetail btcTx;
	public double amount;
	public Date time;
	public String state;
	public String reason;
	public String remark;
	public ServiceDsp serviceDsp;

	public TransactionDetail(String response) throws JSONException {
		super(response);

		// On failure every field keeps its default: null objects and 0 numbers.
		if (isSuccess()) {
			JSONObject data = getData();

			userId = data.getString("userId");
			txType = data.getInt("txType");
			JSONObject crsUser = data.optJSONObject("crsUser");
			if (crsUser != null) {
				user = new User(crsUser);
			}
			JSONObject btcTxDsp = data.optJSONObject("btcTxDsp");
			if (btcTxDsp != null) {
				btcTx = new BtcTxDetail(btcTxDsp);
			}
			amount = data.getDouble("amount");
			time = FormatHelper.fromUnixSeconds(data.getLong("time"));
			state = data.getString("state");
			reason = data.getString("reason");

			// remark defaults to "" so the description strings never show "null".
			remark = data.optString("remark", "");
			JSONObject serviceDspJson = data.optJSONObject("serviceDsp");
			if (serviceDspJson != null) {
				serviceDsp = new ServiceDsp(serviceDspJson);
			}
		}
	}

	public String getRemark() {
		return remark;
	}

	public String getReasonText() {
		return UserManager.getInstance().getWord(Wordbook.CATEGORY_TX,
				Wordbook.ITEM_TX_REASON, reason, reason);
	}


	public String getStateText() {
		return UserManager.getInstance().getWord(Wordbook.CATEGORY_TX,
				Wordbook.ITEM_TX_STATE, state, state);
	}

	/**
	 * Type 0 with a user gives "name (id)"; type 0 without a user falls into the type 2 label;
	 * type 1 gives the bitcoin address, or "unknown" when the address is missing.
	 */
	public String getCounterparty() {
		String CrsUser;

		switch (txType) {
			case 0:
				if (user != null) {
					CrsUser = user.name + " (" + user.id + ")";
					break;
				}
				// without a counterparty user this falls through to the platform label
			case 2:
				CrsUser = AppUtils.getAppString(R.string.bitcoin_kan);
				break;
			case 1:
				if (btcTx != null && btcTx.address != null) {
					CrsUser = btcTx.address;
				} else {
					CrsUser = AppUtils.getAppString(R.string.unknown);
				}
				break;
			default:
				CrsUser = AppUtils.getAppString(R.string.unknown);
				break;
		}
		return CrsUser;
	}

	/**
	 * Joins the reason text, the service caption for type 0, and the remark with "-"; reason text
	 * "Transfer" and an empty remark give "Transfer-".
	 */
	public String getDescription() {
		String description;

		switch (txType) {
			case 0:
				if (serviceDsp != null) {
					description = getReasonText() + "-" + serviceDsp.caption
							+ "-" + remark;
				} else {
					description = getReasonText() + "-" + remark;
				}
				break;
			case 1:
			case 2:
				description = getReasonText() + "-" + remark;
				break;
			default:
				description = AppUtils.getAppString(R.string.unknown);
				break;
		}

		return description;
	}

	public String getConfirmationsText() {
		// Confirmations are capped at 6, so 10 shows "6" and 3 shows "3"; non-bitcoin or
		// detail-less transactions give "".
		final int MAX_CONFIRM_COUNT = 6;
		String confirm = "";
		if (txType == 1 && btcTx != null) {
			int count = (btcTx.confirmations > MAX_CONFIRM_COUNT) ? MAX_CONFIRM_COUNT : btcTx.confirmations;
			confirm = String.valueOf(count);
		}
		return confirm;
	}

	public boolean isBtcTx() {
		return txType == 1;
	}
}
