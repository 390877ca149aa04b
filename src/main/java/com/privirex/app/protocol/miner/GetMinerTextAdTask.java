/*
 * Fetches a text ad from miner/m_text_ad with a GET and returns it as a MinerTextAd holding a
 * description and a link.
 */
package com.privirex.app.protocol.miner;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetMinerTextAdTask extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request)
			throws Exception {
		return parseTextAdResponse(response, request);
	}
	
	protected HttpUriRequest buildRequest(String ... params) throws Exception {
		String url = AppPreferences.getInstance().getMainHost() + "miner/m_text_ad";
		// No parameters are used, so every call requests the same URL.
		HttpGet get = new HttpGet(url);
		return get;
	}

	protected MinerTextAd parseTextAdResponse(String response, HttpUriRequest request) throws Exception {
		// MinerTextAd extends Result, so the same reply is parsed as both.
		return new MinerTextAd(response);
	}

}
