/*
 * Builds a sell-order JSON-RPC call from text arguments and reads back only the error status. The
 * arguments are the coin, the order type, then either the amount for a market order or the price
 * and amount for a limited one.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.CoinType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpUriRequest;

public class SellOrderRequest extends ApiRequestTask
{
    @Override
    protected HttpUriRequest onMakeRequest(Object[] args) throws Exception
    {
        return buildRequest(typed(args, String[].class));
    }

    protected HttpUriRequest buildRequest(String... args) throws Exception
    {
        // The market name is the coin's enum name with CNY appended.
        String market = CoinType.fromString(args[0]).name() + "CNY";
        OrderType type = OrderType.parse(args[1]);
        String params;
        String paramsJson;

        // Example with coin name BTC and amount text formatting to 0.5: plain params ,0.5,BTCCNY
        // and JSON params null,0.5,"BTCCNY", the empty first field standing for no price.
        if (type.equals(OrderType.MARKET))
        {
            String amount = AppUtils.formatDecimal(args[2]);
            params = "," + amount + "," + market;
            paramsJson = "null," + amount + ",\"" + market + "\"";
        }
        else
        {
            String price = AppUtils.formatDecimal(args[2]);
            String amount = AppUtils.formatDecimal(args[3]);
            params = price + "," + amount + "," + market;
            paramsJson = price + "," + amount + ",\"" + market + "\"";
        }

        return AppUtils.buildJsonRpcRequest(BtcchinaProvider.apiUrl, "sellOrder2", params, paramsJson);
    }

    @Override
    protected Object onParseResponse(String response, HttpUriRequest request) throws Exception
    {
        return parseSellOrder(response, request);
    }

    protected ApiResponse parseSellOrder(String response, HttpUriRequest request) throws Exception
    {
        return new ApiResponse(response);
    }
}
