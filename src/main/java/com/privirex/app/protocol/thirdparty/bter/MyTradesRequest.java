/*
 * Requests the user's trade history for one pair with a signed POST to /private/mytrades and
 * parses the reply into a TradeListResult. The pair comes from the first parameter, and calling
 * with no parameters throws ArrayIndexOutOfBoundsException while the map is built.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.util.ApiRequestTask;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class MyTradesRequest extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
		return parseResponse(response, request);
	}
	
	protected HttpUriRequest buildRequest(final String... params) throws Exception {
		return BterSigner.buildPostRequest("/private/mytrades", new HashMap<String, String>(){{
			put("pair", params[0]);
		}});
	}
	
	protected TradeListResult parseResponse(String response, HttpUriRequest request) throws Exception {
		return new TradeListResult(response);
	}
}
