/*
 * Holds one of the account's own trades, parsed from a JSON object with id, price, volume, market,
 * ISO "created_at" and side, and exposes it through Transaction. getAmount gives price times
 * volume for CNY and the raw volume otherwise. Example: price 2.0 and volume 3.0 give 6.0 and 3.0.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.Transaction;
import com.privirex.app.protocol.thirdparty.TransactionType;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTrade implements Transaction, Serializable {
	private String tradeId;
	private String reserved;
	private double price;
	private double volume;
	private String market;
	private Date createdAt;
	private TransactionType side;

	public MyTrade(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		tradeId = obj.getString("id");
		price = obj.getDouble("price");
		volume = obj.getDouble("volume");
		market = obj.getString("market");
		// The time is parsed once here, and getTime returns this same Date object.
		createdAt = FormatHelper.parseIsoDateT(obj.getString("created_at"));
		side = TransactionType.fromString(obj.getString("side"));
	}

	@Override
	public String getId() {
		return tradeId;
	}

	@Override
	public TransactionType getType() {
		return this.side;
	}

	@Override
	public double getAmount(Currency2 currency) {
		if (currency.equals(Currency2.CNY)) {
			return price * volume;
		} else {
			return this.volume;
		}
	}

	@Override
	public Date getTime() {
		return createdAt;
	}

}
