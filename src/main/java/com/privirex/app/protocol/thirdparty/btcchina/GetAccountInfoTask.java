/*
 * Requests the account data with the "all" argument and parses the reply into AccountInfo; it
 * takes no task parameters, and the argument is sent both plain and quoted.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpUriRequest;

public class GetAccountInfoTask
	extends SimpleHttpTask<Void, Void, AccountInfo> {

	@Override
	protected HttpUriRequest onMakeRequest(Void... params)
		throws Exception {
		return Misc.makeBtcchinaHttpPost(
			BtcchinaProvider.apiUrl,
			"getAccountInfo",
			"all",
			"\"all\""
		);
	}

	@Override
	protected AccountInfo onParseResponse(String content, HttpUriRequest request)
		throws Exception {
		return new AccountInfo(content);
	}
}
