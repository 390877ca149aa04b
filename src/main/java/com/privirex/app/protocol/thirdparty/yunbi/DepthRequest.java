/*
 * Fetches one market's order book with a plain GET, asking for ten levels per side through
 * "limit", and parses the reply into OrderBookResponse.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class DepthRequest extends YunbiTokenRefreshTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String result, HttpUriRequest req)
			throws Exception {
		return parseResponse(result, req);
	}

	protected HttpUriRequest buildRequest(final String... params)
			throws Exception {
		String apiPath = "/api/v2/depth.json";

		Map<String, String> queryParams = new HashMap<String, String>() {
			{
				put("market", params[0]);
				put("limit", "10");
			}
		};

		// buildGet adds no access_key, tonce or signature, so the query carries only market and
		// limit.
		HttpGet get = RequestSigner.buildGet(apiPath, queryParams);
		return get;
	}

	protected OrderBookResponse parseResponse(String response,
			HttpUriRequest originRequest) throws Exception {
		OrderBookResponse result = new OrderBookResponse(response);
		return result;
	}

}
