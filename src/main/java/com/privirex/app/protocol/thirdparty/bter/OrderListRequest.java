/*
 * Fetches all open orders with a signed POST to /private/orderlist and filters them to one pair on
 * the client. buildRequest stores the pair and parseResponse reads it, so one instance serves one
 * request and buildRequest must run first; before that the pair is empty and matches no order pair
 * except an empty one.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.util.ApiRequestTask;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class OrderListRequest extends ApiRequestTask {

	private String pair = "";
	
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
		return parseResponse(response, request);
	}
	
	protected HttpUriRequest buildRequest(final String... params) throws Exception {
		this.pair = params[0];
		return BterSigner.buildPostRequest("/private/orderlist", new HashMap<String, String>());
	}
	
	protected OrderList parseResponse(String response, HttpUriRequest request) throws Exception {
		return new OrderList(response, this.pair);
	}
}
