/*
 * Requests the member's own account details with a signed GET and wraps the reply in
 * AccountResponse. onMakeRequest and onParseResponse delegate to buildRequest and parseResponse.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class AccountRequest extends YunbiTokenRefreshTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, Void[].class));
	}

	@Override
	protected Object onParseResponse(String result, HttpUriRequest req)
			throws Exception {
		return parseResponse(result, req);
	}

	protected HttpUriRequest buildRequest(final Void... params)
			throws Exception {
		String apiPath = "/api/v2/members/me.json";
		// The map stays empty, so the signed query holds only the access_key and tonce that
		// signedGet adds.
		Map<String, String> queryParams = new HashMap<String, String>();
		HttpGet get = RequestSigner.signedGet(apiPath, queryParams);
		return get;
	}

	protected AccountResponse parseResponse(String response,
			HttpUriRequest originRequest) throws Exception {
		AccountResponse result = new AccountResponse(response);
		return result;
	}

}
