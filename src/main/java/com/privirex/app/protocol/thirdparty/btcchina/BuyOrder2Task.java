/*
 * Builds the buyOrder2 request for the exchange API and parses its reply into Result. Parameters
 * arrive as strings by position: coin name, order type, then the amount alone for a market order
 * or price and amount for a limit order. Two argument lists are built, one plain and one with the
 * market quoted and a JSON null in place of a missing price, and both go to
 * Misc.makeBtcchinaHttpPost.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.CoinType;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpUriRequest;

public class BuyOrder2Task
    extends SimpleHttpTask<String, Void, com.privirex.app.protocol.thirdparty.btcchina.Result> {

    @Override
    protected HttpUriRequest onMakeRequest(String... params)
        throws Exception {
        // Appends CNY to the coin name, so "BTC" gives market BTCCNY; an unknown coin fails in
        // CoinType.fromString.
        String market = CoinType.fromString(params[0]).name() + "CNY";

        OrderType orderType = OrderType.parse(params[1]);

        String strParams;
        String strDataParams;
        // For a trimmed amount of 0.5 the plain list is ",0.5,BTCCNY" and the data list is
        // "null,0.5,"BTCCNY""; a limit order puts the price in the empty first slot instead.
        if (orderType.equals(OrderType.MARKET)) {
            String amount = Misc.trimZero(params[2]);
            strParams = "," + amount + "," + market; // market
            strDataParams = "null," + amount + ",\"" + market + "\""; // market
        }
        else {
            String price = Misc.trimZero(params[2]);
            String amount = Misc.trimZero(params[3]);
            strParams = price + "," + amount + "," + market; // limit
            strDataParams = price + "," + amount + ",\"" + market + "\""; // limit
        }

        return Misc.makeBtcchinaHttpPost(
            BtcchinaProvider.apiUrl,
            "buyOrder2",
            strParams,
            strDataParams
        );
    }

    @Override
    protected com.privirex.app.protocol.thirdparty.btcchina.Result onParseResponse(String content, HttpUriRequest request)
        throws Exception {
        return new com.privirex.app.protocol.thirdparty.btcchina.Result(content);
    }
}
