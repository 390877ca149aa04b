/*
 * Builds a request for the BTCChina getTransactions method with fixed arguments and parses the
 * reply into a Transactions list through the SimpleHttpTask request and parse steps.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.CoinType;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpUriRequest;

public class GetTransactionsTask extends SimpleHttpTask<String, Void, Transactions> {

	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception {
		CoinType.fromString(params[0]);

		String queryString = "all,100";
		// Same arguments as the query string, but in the JSON form the string argument is quoted.
		String jsonString = "\"all\",100";
		return Misc.makeBtcchinaHttpPost(BtcchinaProvider.apiUrl, "getTransactions", queryString, jsonString);
	}

	@Override
	protected Transactions onParseResponse(String content, HttpUriRequest request) throws Exception {
		return new Transactions(content);
	}
}
