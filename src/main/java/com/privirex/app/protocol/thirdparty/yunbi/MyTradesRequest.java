/*
 * Retrieves the account's own trades in one market through a signed GET and parses the JSON array
 * reply into MyTradesResponse.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class MyTradesRequest extends YunbiTokenRefreshTask {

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
		String apiPath = "/api/v2/trades/my.json";
		Map<String, String> queryParams = new HashMap<String, String>() {
			{
				// params[0] is sent as "market". signedGet then adds access_key and tonce, orders
				// the keys and appends the signature.
				put("market", params[0]);
			}
		};

		HttpGet get = RequestSigner.signedGet(apiPath, queryParams);
		return get;
	}

	protected MyTradesResponse parseResponse(String response,
			HttpUriRequest originRequest) throws Exception {
		MyTradesResponse result = new MyTradesResponse(response);
		return result;
	}
}
