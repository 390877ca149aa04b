package com.privirex.app.protocol.ticker;

import com.privirex.app.Config;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Older-generation fetch of one market's ticker with its ads, on the Config host. params[0] is
 * the market id. A reply that is not a success gives null.
 */
public class GetMarketTickerRichTask extends SimpleHttpTask<String, Void, Ticker> {

	private String mMarketId;

	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception {
		mMarketId = params[0].trim();
		return new HttpGet(Config.getInstance().getHost() + "price/m_rich_ticker/" + mMarketId);
	}

	@Override
	protected Ticker onParseResponse(String response, HttpUriRequest request) throws Exception {
		Result result = new Result(response);
		if (!result.isSuccess() || result.getData() == null) {
			return null;
		}
		Ticker ticker = new Ticker(result.getData());
		if (ticker.id.length() == 0) {
			ticker.id = mMarketId;
		}
		return ticker;
	}
}
