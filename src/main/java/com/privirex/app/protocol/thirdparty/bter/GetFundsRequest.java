/*
 * Requests account funds with a signed POST to /private/getfunds and parses the reply into
 * AccountBalances. It takes no parameters of its own: anything passed is ignored, and the signed
 * body holds only the nonce that BterSigner adds.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.util.ApiRequestTask;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class GetFundsRequest extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
		return parseResponse(response, request);
	}
	
	protected HttpUriRequest buildRequest(final String... params) throws Exception {
		return BterSigner.buildPostRequest("/private/getfunds", new HashMap<String, String>());
	}
	
	protected AccountBalances parseResponse(String response, HttpUriRequest request) throws Exception {
		return new AccountBalances(response);
	}
}
