/*
 * Cancels one order with a signed POST to /private/cancelorder, taking order_id from the first
 * parameter, and parses the reply into a BaseResult. An empty parameter array throws
 * ArrayIndexOutOfBoundsException while the map is being filled.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.util.ApiRequestTask;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class CancelOrderRequest extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
		return parseResponse(response, request);
	}
	
	protected HttpUriRequest buildRequest(final String... params) throws Exception {
		return BterSigner.buildPostRequest("/private/cancelorder", new HashMap<String, String>(){{
			put("order_id", params[0]);
		}});
	}
	
	protected BaseResult parseResponse(String response, HttpUriRequest request) throws Exception {
		return new BaseResult(response);
	}
}
