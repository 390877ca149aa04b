/*
 * Builds a JSON-RPC cancelOrder request for one order on a coin's CNY market and parses the reply
 * as an ApiResponse. The parameters are the coin name, then the order id.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;

import org.apache.http.client.methods.HttpUriRequest;

public class CancelOrderTask extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return makeCancelOrderRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String responseContent,
			HttpUriRequest request) throws Exception {
		return parseCancelOrderResponse(responseContent, request);
	}

	protected HttpUriRequest makeCancelOrderRequest(String... params) throws Exception {
		String market = CoinType.fromString(params[0]).name() + "CNY";

		// Trimmed so that surrounding spaces do not reach the request; " 123 " becomes "123".
		String orderId = params[1].trim();
		
		// Order 123 on BTC gives "123,BTCCNY" and "123,\"BTCCNY\"".
		return AppUtils.buildJsonRpcRequest(BtcchinaProvider.apiUrl, "cancelOrder", orderId + "," + market, orderId + ",\"" + market + "\"");
	}

	protected ApiResponse parseCancelOrderResponse(String responseContent, HttpUriRequest request) throws Exception {
		return new ApiResponse(responseContent);
	}
}
