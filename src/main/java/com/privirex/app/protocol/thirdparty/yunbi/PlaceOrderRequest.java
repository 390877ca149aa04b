/*
 * Places an order with a signed POST to the orders endpoint and checks the reply only for an error
 * block through ErrorResponse. params[0] names the order type and decides how the rest of the
 * array is read.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.btcchina.OrderType;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public class PlaceOrderRequest extends YunbiTokenRefreshTask {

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
		// OrderType comes from the btcchina package, and only its LIMITED value selects the branch
		// that sends a price.
		OrderType type = OrderType.parse(params[0]);
		HttpPost post;
		String apiPath = "/api/v2/orders.json";

		// For LIMITED the array is type, market, side, price, volume. Any other type omits price,
		// so volume moves to params[3].
		if (type.equals(OrderType.LIMITED)) {
			Map<String, String> queryParams = new HashMap<String, String>() {
				{
					put("market", params[1]);
					put("side", params[2]);
					put("price", params[3]);
					put("volume", params[4]);
				}
			};

			post = RequestSigner.signedPost(apiPath, queryParams);
		} else {
			Map<String, String> queryParams = new HashMap<String, String>() {
				{
					put("market", params[1]);
					put("side", params[2]);
					put("volume", params[3]);
				}
			};

			post = RequestSigner.signedPost(apiPath, queryParams);
		}

		return post;
	}

	protected ErrorResponse parseResponse(String response,
			HttpUriRequest originRequest) throws Exception {
		ErrorResponse result = new ErrorResponse(response);
		return result;
	}
}
