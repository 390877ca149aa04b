package com.privirex.app.protocol.ticker;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Fetches one market's ticker (params[0] is the market id) and gives its last price in CNY and
 * USD, for the small floating window. A reply that is not a success gives null.
 */
public class TickerTask extends ApiRequestTask<String, Void, FiatPrices> {

	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception {
		return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/m_ticker/" + params[0].trim());
	}

	@Override
	protected FiatPrices onParseResponse(String response, HttpUriRequest request) throws Exception {
		Result result = new Result(response);
		if (!result.isSuccess() || result.getData() == null) {
			return null;
		}
		return new Ticker(result.getData()).last;
	}
}
