/*
 * Builds a BTCChina sellOrder2 request from string parameters: coin, order type, then either an
 * amount for a market order or a price and amount otherwise. The reply is read only as a base
 * Result, so success means no error object came back.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.CoinType;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpUriRequest;

public class SellOrder2Task extends SimpleHttpTask<String, Void, com.privirex.app.protocol.thirdparty.btcchina.Result> {

	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception {
		// The market is the CoinType constant's name followed by CNY, matching the BTCCNY form
		// used elsewhere.
		String market = CoinType.fromString(params[0]).name() + "CNY";
		OrderType type = OrderType.parse(params[1]);

		String queryString;
		String jsonString;
		// A market order sends no price: the query form leaves the first slot empty and the JSON
		// form sends null, and the amount is read from params[2].
		if (type.equals(OrderType.MARKET)) {
			String amount = Misc.trimZero(params[2]);
			queryString = "," + amount + "," + market;
			jsonString = "null," + amount + ",\"" + market + "\"";
		} else {
			// Example: price 3000 and amount 0.5 give the query 3000,0.5,BTCCNY and the JSON
			// 3000,0.5,"BTCCNY".
			String price = Misc.trimZero(params[2]);
			String amount = Misc.trimZero(params[3]);
			queryString = price + "," + amount + "," + market;
			jsonString = price + "," + amount + ",\"" + market + "\"";
		}
		return Misc.makeBtcchinaHttpPost(BtcchinaProvider.apiUrl, "sellOrder2", queryString, jsonString);
	}

	@Override
	protected com.privirex.app.protocol.thirdparty.btcchina.Result onParseResponse(String content, HttpUriRequest request) throws Exception {
		com.privirex.app.protocol.thirdparty.btcchina.Result result = new com.privirex.app.protocol.thirdparty.btcchina.Result(content);
		return result;
	}
}
