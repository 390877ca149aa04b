/*
 * Places an order with a signed POST to /private/placeorder and parses the reply into a
 * BaseResult. The parameters are positional: pair, type, rate and amount, in the order
 * BterExchange passes them.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.FormatHelper;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class PlaceOrderRequest extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
		return parseResponse(response, request);
	}
	
	protected HttpUriRequest buildRequest(final String... params) throws Exception {
		return BterSigner.buildPostRequest("/private/placeorder", new HashMap<String, String>(){{
			put("pair", params[0]);
			put("type", params[1]);
			// Rate and amount go through FormatHelper.formatNumberOrDefault with "0" as the
			// fallback argument. Fewer than four parameters throw ArrayIndexOutOfBoundsException.
			put("rate", FormatHelper.formatNumberOrDefault(params[2], "0"));
			put("amount", FormatHelper.formatNumberOrDefault(params[3], "0"));
		}});
	}
	
	protected BaseResult parseResponse(String response, HttpUriRequest request) throws Exception {
		return new BaseResult(response);
	}
}
