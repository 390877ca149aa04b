/*
 * Fetches the order book for one pair with an unsigned GET to apiBaseUrl plus /depth/ and the
 * pair, so "btc_cny" gives /depth/btc_cny, and parses the reply into an OrderBook. Unlike the
 * private requests, it needs no stored keys.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class DepthRequest extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
		return parseResponse(response, request);
	}
	
	protected HttpUriRequest buildRequest(final String... params) throws Exception {
		return new HttpGet(BterExchange.apiBaseUrl + "/depth/" + params[0]);
	}
	
	protected OrderBook parseResponse(String response, HttpUriRequest request) throws Exception {
		return new OrderBook(response);
	}
}
