/*
 * Builds a signed Bitfinex account-info request and parses its reply. The two ApiRequestTask hooks
 * forward to makeAccountInfoRequest and parseAccountInfo, which subclasses can override. The
 * request takes no caller parameters.
 */
package com.privirex.app.protocol.thirdparty.bitfinex;

import com.privirex.app.protocol.thirdparty.btcchina.BtcchinaAccount;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class BitfinexAccountInfoTask extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return makeAccountInfoRequest(typed(params, Void[].class));
	}

	@Override
	protected Object onParseResponse(String responseContent,
			HttpUriRequest request) throws Exception {
		return parseAccountInfo(responseContent, request);
	}

	protected HttpUriRequest makeAccountInfoRequest(Void... params) throws Exception {
		// The empty JSON object gets its request path and nonce from buildPrivateRequest before it
		// is signed.
		return BitfinexRequests.buildPrivateRequest("/account_infos", new JSONObject() {{
		}});
	}

	protected BtcchinaAccount parseAccountInfo(String responseContent, HttpUriRequest request) throws Exception {
		// The body must have the result/balance/frozen/profile layout that BtcchinaAccount reads;
		// otherwise its JSONException reaches the caller.
		return new BtcchinaAccount(responseContent);
	}

}
