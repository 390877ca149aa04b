/*
 * Holds one trade parsed from a JSON object and exposes it through Transaction. getAmount reports
 * rate times amount for CNY and the raw amount for any other currency. getTime reads the optional
 * Unix timestamp.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.Transaction;
import com.privirex.app.protocol.thirdparty.TransactionType;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TradeRecord implements Transaction, Serializable {
	private String tradeId;
	private String orderId;
	private String pair;
	private TransactionType type;
	private double rate;
	private double amount;
	private Date time;
	private Long timeUnix;
	
	public TradeRecord(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		tradeId = obj.getString("id");
		orderId = obj.getString("orderid");
		pair = obj.getString("pair");
		type = TransactionType.fromString(obj.getString("type"));
		rate = obj.getDouble("rate");
		amount = obj.getDouble("amount");
		time = FormatHelper.parseShortDateTime(obj.getString("time"));
		// Long.MAX_VALUE serves as the marker for an absent "time_unix", and getTime tests for
		// exactly that value.
		timeUnix = obj.optLong("time_unix", Long.MAX_VALUE);
	}
	
	@Override
	public String getId() {
		return tradeId;
	}

	@Override
	public TransactionType getType() {
		return type;
	}

	@Override
	public double getAmount(Currency2 currency) {
		// Example: rate 2.5 and amount 4.0 give 10.0 for CNY and 4.0 for any other currency.
		if (currency.equals(Currency2.CNY)) {  
			return rate * amount;
		} else {
			return amount;
		}
	}

	@Override
	public Date getTime() {
		// No "time_unix" in the response: fall back to the current time
		if (timeUnix == Long.MAX_VALUE) {
			return new Date();
		}
		
		return FormatHelper.fromUnixSeconds(timeUnix);
	}

}
