/*
 * Cancels an order by sending a signed POST with the order id to the delete endpoint. The reply is
 * read only for its error block through ErrorResponse.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class CancelOrderRequest extends YunbiTokenRefreshTask {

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
		String apiPath = "/api/v2/order/delete.json";

		Map<String, String> queryParams = new HashMap<String, String>() {
			{
				// params[0] must be the order id. With an empty array this initializer throws
				// ArrayIndexOutOfBoundsException.
				put("id", params[0]);
			}
		};

		HttpPost post = RequestSigner.signedPost(apiPath, queryParams);
		return post;
	}

	protected ErrorResponse parseResponse(String response,
			HttpUriRequest originRequest) throws Exception {
		ErrorResponse result = new ErrorResponse(response);
		return result;
	}
}
