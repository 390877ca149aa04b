/*
 * Lists one market's orders whose state is "wait" through a signed GET and parses the array reply
 * into OpenOrders.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class OpenOrdersRequest extends YunbiTokenRefreshTask {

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
		String apiPath = "/api/v2/orders.json";
		Map<String, String> queryParams = new HashMap<String, String>() {
			{
				// params[0] must be the market; with an empty array this initializer throws
				// ArrayIndexOutOfBoundsException.
				put("market", params[0]);
				put("state", "wait");
			}
		};

		HttpGet get = RequestSigner.signedGet(apiPath, queryParams);
		return get;
	}

	protected OpenOrders parseResponse(String response,
			HttpUriRequest originRequest) throws Exception {
		OpenOrders result = new OpenOrders(response);
		return result;
	}
}
