/*
 * Builds a request for the BTCChina getOrders method and parses the reply into an Orders list;
 * onMakeRequest and onParseResponse are the two steps SimpleHttpTask drives.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.CoinType;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpUriRequest;

public class GetOrdersTask extends SimpleHttpTask<String, Void, Orders> {

	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception {
		CoinType.fromString(params[0]);

		// BTCCNY, 每次取最新的20条记录
		String queryString = "1,BTCCNY,20,0,0,1";
		String jsonString = "true,\"BTCCNY\",20,0,0,true";
		return Misc.makeBtcchinaHttpPost(BtcchinaProvider.apiUrl, "getOrders", queryString, jsonString);
	}

	@Override
	protected Orders onParseResponse(String content, HttpUriRequest request) throws Exception {
		return new Orders(content);
	}
}
