/*
 * Fetches the custom ticker list from custom/m_data/ with the stored config version in the path,
 * and can post the saved market ids. A successful response is cached to a file under one fixed
 * key. Its tickers, and any new config, are stored in AppPreferences. getCachedData later rebuilds
 * CustomTickers from that file.
 */
package com.privirex.app.protocol.customticker;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.marketconfig.MarketConfigs;
import com.privirex.app.util.ApiTask;
import com.privirex.app.util.AppUtils;

import java.util.List;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCustomTickerTask extends ApiTask<Void, Void, CustomTickers> {

	/**
	 * Captured once at construction, so a login change afterwards does not affect this task's
	 * request.
	 */
	private final boolean mIsLoggedIn;
	
	public GetCustomTickerTask() {
		mIsLoggedIn = AppPreferences.getInstance().isLoggedIn();
	}
	
	@Override
	protected HttpUriRequest onMakeRequest(Void... arg0) throws Exception {
		HttpPost request = new HttpPost(AppPreferences.getInstance().getMainHost() + "custom/m_data/"
				+ AppPreferences.getInstance().getMarketConfigsVersion());
		// A logged-in user whose list is not marked sorted gets a request with no body; otherwise
		// the saved ids are posted. A successful parse clears the sorted flag, so later logged-in
		// requests send no body until the flag is set again.
		if (!AppPreferences.getInstance().isCustomTickersSorted() && mIsLoggedIn) {
			return request; 
		}
		String markets = getMarketsIdList();
		if (markets != null) {
		    request.setEntity(new StringEntity(markets));
		}
		return request;
	}

	/**
	 * Saved tickers with ids "3" and "7" give {"market_id_list":[3,7]}; with no saved list the
	 * result is null and no body is sent.
	 */
	private String getMarketsIdList() {
		JSONArray array = new JSONArray();
		List<CustomTicker> list = AppPreferences.getInstance().getCustomTickers();
		if (list == null) {
			return null;
		}
		for (CustomTicker ticker : list) {
			array.put(Integer.parseInt(ticker.id));
		}
		JSONObject obj = new JSONObject();
		try {
		    obj.put("market_id_list", array);
		} catch (JSONException e) {
			return null;
		}
		return obj.toString();
	}
	
	@Override
	protected CustomTickers onParseResponse(String response,
			HttpUriRequest request) throws Exception {

		CustomTickers tickers = new CustomTickers(response);

		// cache first
		String cacheKey = getCacheKey();
		// Locking on the class object keeps this write and the read in getCachedData from
		// overlapping.
		synchronized (GetCustomTickerTask.class) {
			// Only a successful response is cached.
			if (tickers.isSuccess()) {
				AppUtils.writeFile(cacheKey, response);
			}
		}
		
		if (tickers.isSuccess()) {
			// save preferences
			MarketConfigs configs = tickers.getMarketsConfig();
			// Config and its version are updated together, and only when the response carried a
			// config block.
			if (configs != null) {
				AppPreferences.getInstance().setMarketConfigs(configs);
				AppPreferences.getInstance().setMarketConfigsVersion(tickers.marketConfigVer);
			}
			AppPreferences.getInstance().setCustomTickers(tickers.mTickers);
			AppPreferences.getInstance().setCustomTickersSorted(false);
		}

		return tickers;
	}
	
	private static String getCacheKey() {
		return "price.api.custom";
	}
	
	public CustomTickers getCachedData() {
		// read from cache
		String cacheKey = getCacheKey();
		String cache = "";
		synchronized (GetCustomTickerTask.class) {
			cache = AppUtils.readFile(cacheKey);
		}
		// Returns null when nothing is cached or the cached text no longer parses.
		if (cache != null) {
			try {
				return new CustomTickers(cache);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
	
	public static void clearAllCaches() {
		String cacheKey = getCacheKey();
		AppUtils.deleteFile2(cacheKey);
	}
	
}
