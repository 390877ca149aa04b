/*
 * Base for BTCChina replies: it reads the optional top-level error object into a numeric code and
 * message. It reports success when no error code was set, and turns codes into localized text. The
 * list types here extend it, and SellOrder2Task returns it directly.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.IResult;
import com.privirex.app.util.Misc;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Result implements Serializable, IResult {

	/**
	 * 0 means success; it stays 0 when the reply has no error object, and through the no-argument
	 * constructor.
	 */
	protected int code = 0;
	protected String message;

	public Result() {
	}

	public Result(String json) throws JSONException {
		// optJSONObject returns null when error is absent, so a reply without it leaves the
		// defaults.
		JSONObject jsonObj = new JSONObject(json).optJSONObject("error");
		if (jsonObj != null) {
			code = jsonObj.getInt("code");
			// Inside an error object, a missing code or message makes getInt or getString throw
			// JSONException.
			message = jsonObj.getString("message");
		}
	}

	@Override
	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public String getMessage() {
		// Returns text chosen by code, not the stored server message.
		return mapReturnCode(code);
	}

	/**
	 * Each listed server code maps to its own string resource; any other code, including 0 on
	 * success, maps to msg_unknown_error.
	 */
	private static String mapReturnCode(int originalCode) {
		String message;
		switch (originalCode) {
		case -32086:
			message = Misc.getStringAnyWhere(R.string.msg_order_processing);
			break;
		case -32065:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_coin_parameter);
			break;
		case -32062:
			message = Misc.getStringAnyWhere(R.string.msg_no_enough_depth);
			break;
		case -32019:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_parameter);
			break;
		case -32018:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_price);
			break;
		case -32017:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_type);
			break;
		case -32011:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_recharge);
			break;
		case -32010:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_withdraw);
			break;
		case -32009:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_wallet_address);
			break;
		case -32008:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_amount);
			break;
		case -32007:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_coin);
			break;
		case -32006:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_user);
			break;
		case -32005:
			message = Misc.getStringAnyWhere(R.string.msg_invalid_order);
			break;
		case -32004:// BTC money not enough
			message = Misc.getStringAnyWhere(R.string.msg_lack_of_balance_btc);
			break;
		case -32003:// RMB money not enough
			message = Misc.getStringAnyWhere(R.string.msg_lack_of_balance_cny);
			break;
		case -32000:
			message = Misc.getStringAnyWhere(R.string.msg_internal_error);
			break;
		default:
			message = Misc.getStringAnyWhere(R.string.msg_unknown_error);
		}

		return message;
	}
}
