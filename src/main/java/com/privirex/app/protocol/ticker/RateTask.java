/*
 * Sends a GET to price/m_get_rate on the main host and parses the reply as a RateInfo.
 */
package com.privirex.app.protocol.ticker;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Loads the logged-in account's exchange rate setting.
 */
public class RateTask extends ApiRequestTask<Void, Void, RateInfo> {

	@Override
	protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
		// No parameters are used, so the request has no query or body.
		return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/m_get_rate");
	}

	@Override
	protected RateInfo onParseResponse(String response, HttpUriRequest request) throws Exception {
		// Parsing failures surface as the JSONException from RateInfo.
		return new RateInfo(response);
	}
}
