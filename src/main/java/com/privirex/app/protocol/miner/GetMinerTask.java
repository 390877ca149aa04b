/*
 * Requests mining profitability and pool data with a plain GET to miner/api and parses the reply
 * into a MinerSummary.
 */
package com.privirex.app.protocol.miner;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetMinerTask extends ApiTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request)
			throws Exception {
		return parseMinerResponse(response, request);
	}
	
	protected HttpUriRequest buildRequest(String ... params) throws Exception {
		String url = AppPreferences.getInstance().getMainHost() + "miner/api";
		// The params are ignored; the request carries no query and no body.
		HttpGet get = new HttpGet(url);
		return get;
	}

	protected MinerSummary parseMinerResponse(String response, HttpUriRequest request) throws Exception {
		// A malformed reply makes the MinerSummary constructor throw JSONException, which
		// propagates out of onParseResponse.
		return new MinerSummary(response);
	}

}
