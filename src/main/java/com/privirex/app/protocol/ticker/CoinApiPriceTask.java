package com.privirex.app.protocol.ticker;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiTask;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Fetches the tickers of one coin group from price/api/{coin}. Each parsed reply is also kept in
 * a cache file per coin, so a list can be shown before the first request returns.
 */
public class CoinApiPriceTask extends ApiTask<Void, Void, MarketTickers> {

	private final CoinType mCoinType;

	public CoinApiPriceTask(CoinType coinType) {
		mCoinType = coinType;
	}

	@Override
	protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
		return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/api/"
				+ mCoinType.name().toLowerCase());
	}

	@Override
	protected MarketTickers onParseResponse(String response, HttpUriRequest request) throws Exception {
		// Parsing comes first, so a reply that does not parse never replaces the cache.
		MarketTickers tickers = new MarketTickers(response);
		synchronized (CoinApiPriceTask.class) {
			AppUtils.writeFile(getCacheKey(mCoinType), response);
		}
		return tickers;
	}

	/**
	 * The last cached tickers of this coin, or null when there is no cache or it no longer
	 * parses.
	 */
	public MarketTickers loadCached() {
		String cache;
		synchronized (CoinApiPriceTask.class) {
			cache = AppUtils.readFile(getCacheKey(mCoinType));
		}
		if (cache != null) {
			try {
				return new MarketTickers(cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Deletes the cache of every coin, e.g. after the language changed the market names.
	 */
	public static void clearAllCaches() {
		synchronized (CoinApiPriceTask.class) {
			for (CoinType coinType : CoinType.values()) {
				AppUtils.deleteFile2(getCacheKey(coinType));
			}
		}
	}

	private static String getCacheKey(CoinType coinType) {
		return "price.api." + coinType.name().toLowerCase();
	}
}
