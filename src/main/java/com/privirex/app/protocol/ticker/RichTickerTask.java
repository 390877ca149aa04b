package com.privirex.app.protocol.ticker;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Fetches one market's ticker with its ads for the price detail page. params[0] is the market id.
 * A reply that is not a success gives null.
 */
public class RichTickerTask extends ApiRequestTask<String, Void, Ticker> {

	private String mMarketId;

	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception {
		mMarketId = params[0].trim();
		return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/m_rich_ticker/" + mMarketId);
	}

	@Override
	protected Ticker onParseResponse(String response, HttpUriRequest request) throws Exception {
		Result result = new Result(response);
		if (!result.isSuccess() || result.getData() == null) {
			return null;
		}
		Ticker ticker = new Ticker(result.getData());
		// The requested id stands in when the reply does not repeat it.
		if (ticker.id.length() == 0) {
			ticker.id = mMarketId;
		}
		return ticker;
	}
}
