package com.privirex.app.protocol.ticker;

import com.privirex.app.protocol.Result;
import com.privirex.app.util.MessageSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's CNY/USD exchange rate setting: the system rate, the user's own rate, and which of
 * the two is in use (rate_source, a MessageSource ordinal). Without data the rates stay 0 and the
 * source SYSTEM.
 */
public class RateInfo extends Result {

	public MessageSource rateSource = MessageSource.SYSTEM;
	public double systemRate;
	public double userRate;

	public RateInfo(String response) throws JSONException {
		super(response);

		JSONObject data = getData();
		if (data != null) {
			systemRate = data.optDouble("system_rate", 0);
			userRate = data.optDouble("user_rate", 0);
			// An unknown ordinal keeps SYSTEM.
			MessageSource source = MessageSource.fromOrdinal(data.optInt("rate_source", 0));
			if (source != null) {
				rateSource = source;
			}
		}
	}

	/**
	 * The rate in use: the user's own rate when the source is USER, else the system rate.
	 */
	public double getCurrentRate() {
		return rateSource == MessageSource.USER ? userRate : systemRate;
	}
}
