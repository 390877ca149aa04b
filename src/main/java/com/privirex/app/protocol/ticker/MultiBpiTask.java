package com.privirex.app.protocol.ticker;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.AppUtils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Fetches the bitcoin price index in every fiat currency. A successful reply is also cached, so
 * a caller can use a recent price without a request.
 */
public class MultiBpiTask extends ApiRequestTask<Void, Void, BpiPriceResult> {

	@Override
	protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
		return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/m_bpi");
	}

	@Override
	protected BpiPriceResult onParseResponse(String response, HttpUriRequest request) throws Exception {
		BpiPriceResult result = new BpiPriceResult(response);
		// Only a usable price replaces the cache.
		if (result.isSuccess()) {
			synchronized (MultiBpiTask.class) {
				AppUtils.writeFile(getCacheKey(), response);
			}
		}
		return result;
	}

	/**
	 * The last cached price, or null when there is none or it no longer parses. The caller judges
	 * its age by time.
	 */
	public BpiPriceResult getCachedPrice() {
		String cache;
		synchronized (MultiBpiTask.class) {
			cache = AppUtils.readFile(getCacheKey());
		}
		if (cache != null) {
			try {
				return new BpiPriceResult(cache);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private static String getCacheKey() {
		return "price.m_bpi";
	}
}
