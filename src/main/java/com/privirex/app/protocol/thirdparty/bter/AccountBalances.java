/*
 * Parses a funds response into two per-currency maps, available and locked, and turns them into
 * AssetBalance values and display rows. The constructor reads result and both fund objects once,
 * and only parseBalances, called from the constructor, ever writes the maps. getBalance combines
 * the two maps for one currency, getEntries calls getBalance for CNY and BTC, and isSuccess
 * reports whether result was "true".
 */
package com.privirex.app.protocol.thirdparty.bter;

import android.util.Pair;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.AccountInfo2;
import com.privirex.app.protocol.thirdparty.AssetBalance;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBalances implements AccountInfo2, Serializable {

	private String result;
	private Map<Currency2, Double> availableBalances = new HashMap<Currency2, Double>();
	private Map<Currency2, Double> lockedBalances = new HashMap<Currency2, Double>();

	public AccountBalances(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		// getString throws JSONException when result is absent, so a response without it fails the
		// whole parse instead of producing an unsuccessful object.
		result = jsonObject.getString("result");
		parseBalances(jsonObject, "available_funds", availableBalances);
		parseBalances(jsonObject, "locked_funds", lockedBalances);
	}

	/**
	 * Fills target from the JSON object under key, one entry per currency symbol; for example
	 * {"CNY":"100.5","BTC":"0.2"} gives CNY→100.5 and BTC→0.2, because getDouble also accepts
	 * numeric strings.
	 */
	private void parseBalances(JSONObject json, String key, Map<Currency2, Double> target) throws JSONException {
		String balanceString = json.optString(key);
		// optString gives an empty string when key is missing; an empty array or empty object
		// string also means no funds, and skipping an array here keeps getJSONObject from throwing
		// on it.
		if (AppUtils.isBlank(balanceString) || AppUtils.isEmptyArrayString(balanceString) || AppUtils.isEmptyObjectString(balanceString)) {
			return;
		}

		JSONObject balanceJSON = json.getJSONObject(key);
		Iterator<String> iterator = balanceJSON.keys();
		while (iterator.hasNext()) {
			String sym = iterator.next();
			Double val = balanceJSON.getDouble(sym);
			Currency2 currency = Currency2.fromString(sym);
			target.put(currency, val);
		}
	}
	
	/**
	 * Currencies missing from a map count as zero: with 100 available and 20 locked, frozen is 20
	 * and total is 120. Only CNY gets a currency symbol, and other currencies get an empty one.
	 */
	public AssetBalance getBalance(Currency2 currency) {
		String symbol = "";
		if (currency.equals(Currency2.CNY)) {
			symbol = "\uffe5";
		}
		
		Double available = 0d;
		Double frozen = 0d;
		Double locked = 0d;
		Double total = 0d;
		if (lockedBalances.containsKey(currency)) {
			locked = lockedBalances.get(currency);
		}
		if (availableBalances.containsKey(currency)) {
			available = availableBalances.get(currency);
		}
		
		frozen = locked;
		total = available + locked;
		
		return new AssetBalance(currency, frozen, total, symbol);
	}
	
	@Override
	public List<Pair<String, String>> getEntries() {
		return new ArrayList<Pair<String, String>>() {{
			add(Pair.create(AppUtils.getAppString(R.string.user_name), AppUtils.getAppString(R.string.unknown)));
			add(Pair.create(Currency2.CNY.toString() + " " + AppUtils.getAppString(R.string.trade_label_total), AmountFormatter.formatFloored(getBalance(Currency2.CNY).getTotal(), 10, 2)));
			add(Pair.create(Currency2.CNY.toString() + " " + AppUtils.getAppString(R.string.trade_label_available), AmountFormatter.formatFloored(getBalance(Currency2.CNY).getAvailable(), 10, 2)));
			add(Pair.create(Currency2.BTC.toString() + " " + AppUtils.getAppString(R.string.trade_label_total), AmountFormatter.formatFloored(getBalance(Currency2.BTC).getTotal(), 10, 5)));
			add(Pair.create(Currency2.BTC.toString() + " " + AppUtils.getAppString(R.string.trade_label_available), AmountFormatter.formatFloored(getBalance(Currency2.BTC).getAvailable(), 10, 5)));
		}};
	}

	/**
	 * True only when result, trimmed and compared ignoring case, equals "true"; a null or blank
	 * result gives false.
	 */
	public boolean isSuccess() {
		return !AppUtils.isBlank(result) && result.trim().equalsIgnoreCase("true");
	}
}
