package com.privirex.app.protocol.ticker;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.thirdparty.Currency2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bitcoin price index in several fiat currencies, e.g. {"CNY":2310.5,"USD":352.1}, and the
 * server time (unix seconds) it was taken at.
 */
public class BpiPriceResult extends Result {

	public long time;
	private Map<Currency2, Double> prices = new HashMap<Currency2, Double>();

	public BpiPriceResult(String response) throws JSONException {
		super(response);

		JSONObject data = getData();
		if (isSuccess() && data != null) {
			time = data.getLong("time");
			JSONObject bpi = data.getJSONObject("bpi");
			Iterator<String> keys = bpi.keys();
			while (keys.hasNext()) {
				String code = keys.next();
				prices.put(Currency2.fromString(code), bpi.getDouble(code));
			}
		}
	}

	/**
	 * Converts an amount in unit to BTC. A BTC amount is returned as it is; a currency without a
	 * price gives 0.
	 */
	public double convert(Currency2 unit, double amount) {
		if (unit == Currency2.BTC) {
			return amount;
		}
		Double price = prices.get(unit);
		if (price == null || price <= 0) {
			return 0;
		}
		return amount / price;
	}
}
