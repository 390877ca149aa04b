package com.privirex.app.protocol.ticker;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One market's ticker: last, buy, sell, high and low in CNY and USD, volume, fee, and for the
 * price detail page the ads shown with it. Serializable so it can ride in the "ticker" extra of
 * PriceDetailActivity.
 */
public class Ticker implements Serializable {

	/**
	 * The content ad under the price detail: an image and the link it opens.
	 */
	public static class ContentAd implements Serializable {
		public String imageUrl;
		public String linkUrl;
	}

	public String id = "";
	public String name = "";
	public final FiatPrices last = new FiatPrices();
	public final FiatPrices buy = new FiatPrices();
	public final FiatPrices sell = new FiatPrices();
	public final FiatPrices high = new FiatPrices();
	public final FiatPrices low = new FiatPrices();
	public double volume;
	/**
	 * "ok" when the market answered; anything else means its prices are stale or missing.
	 */
	public String status = "error";
	public String fee = "";
	public double attentionRate;
	public boolean supportCny;
	/**
	 * 0 for CNY-capable markets and 1 otherwise.
	 */
	public int currencyClass;
	/**
	 * Null when the market has no content ad.
	 */
	public ContentAd adInContent;
	/**
	 * Null when the market has no header ads.
	 */
	public DataAds adInHeader;

	public Ticker() {
	}

	/**
	 * Reads one ticker object. name and last are required; the other prices, volume and the ads
	 * are optional.
	 */
	public Ticker(JSONObject object) throws JSONException {
		id = object.optString("market_id", "");
		name = object.getString("name");
		readPrices(last, object.getJSONObject("last"));
		readPrices(buy, object.optJSONObject("buy"));
		readPrices(sell, object.optJSONObject("sell"));
		readPrices(high, object.optJSONObject("high"));
		readPrices(low, object.optJSONObject("low"));
		volume = object.optDouble("vol", 0);
		status = object.optString("status", "error");
		fee = object.optString("fee", "");
		attentionRate = object.optDouble("attention_rate", 0);
		supportCny = object.optBoolean("support_cny", false);
		currencyClass = supportCny ? 0 : 1;

		JSONObject contentAd = object.optJSONObject("ad_in_content");
		if (contentAd != null) {
			adInContent = new ContentAd();
			adInContent.imageUrl = contentAd.getString("img");
			adInContent.linkUrl = contentAd.getString("link");
		}
		if (object.optJSONArray("ad_in_header") != null) {
			adInHeader = new DataAds(object.getJSONArray("ad_in_header"));
		}
	}

	private static void readPrices(FiatPrices prices, JSONObject object) {
		if (object != null) {
			prices.cny = object.optDouble("cny", 0);
			prices.usd = object.optDouble("usd", 0);
		}
	}

	public boolean isSuccess() {
		return "ok".equals(status);
	}
}
