/*
 * Builds a JSON-RPC buyOrder2 request to BtcchinaProvider.apiUrl from string parameters and parses
 * the reply as an ApiResponse. The parameters are the coin name and the order type, then a total
 * amount for MARKET orders or a price and quantity for other types.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.FormatHelper;

import org.apache.http.client.methods.HttpUriRequest;

public class BuyOrderTask extends ApiRequestTask {

    @Override
    protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
        return makeBuyOrderRequest(typed(params, String[].class));
    }

    @Override
    protected Object onParseResponse(String responseContent,
                                     HttpUriRequest request) throws Exception {
        return parseBuyOrderResponse(responseContent, request);
    }

    protected HttpUriRequest makeBuyOrderRequest(String... params) throws Exception {
        // A BTC coin gives the market "BTCCNY".
        String market = CoinType.fromString(params[0]).name() + "CNY";

        String buyAmount;
        String sellPrice;

        OrderType orderType = OrderType.parse(params[1]);
        // MARKET orders carry no price: the first string starts with an empty field, the second
        // with null. If the formatters keep 500 as is, amount 500 gives ",500,BTCCNY" and
        // "null,500,\"BTCCNY\"".
        if (orderType.equals(OrderType.MARKET)) {
            String amount = FormatHelper.formatNumberOrDefault(AppUtils.formatDecimal(params[2]), "0");

            buyAmount = "," + amount + "," + market;
            sellPrice = "null," + amount + ",\"" + market + "\"";
        } else {
            // Non-MARKET orders read params[3], so they need four parameters. Price 3000 and
            // quantity 0.5, if kept as is, give "3000,0.5,BTCCNY" and "3000,0.5,\"BTCCNY\"".
            String price = FormatHelper.formatNumberOrDefault(AppUtils.formatDecimal(params[2]), "0");
            String buyAmount2 = FormatHelper.formatNumberOrDefault(AppUtils.formatDecimal(params[3]), "0");

            buyAmount = price + "," + buyAmount2 + "," + market;
            sellPrice = price + "," + buyAmount2 + ",\"" + market + "\"";
        }

        // Both strings are passed on; they differ in quoting the market and, for MARKET orders, in
        // the leading field.
        return AppUtils.buildJsonRpcRequest(BtcchinaProvider.apiUrl, "buyOrder2", buyAmount, sellPrice);
    }

    protected ApiResponse parseBuyOrderResponse(String responseContent, HttpUriRequest request) throws Exception {
        return new ApiResponse(responseContent);
    }
}
