/*
 * Requests the account's order list as a JSON-RPC call with fixed parameters and parses the reply
 * into order records; the task framework calls onMakeRequest, then onParseResponse with the reply
 * text.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.CoinType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpUriRequest;

public class OrdersRequest extends ApiRequestTask
{
    @Override
    protected HttpUriRequest onMakeRequest(Object[] args) throws Exception
    {
        // The task is started with at least one element.
        return buildRequest(typed(args, String[].class));
    }

    @Override
    protected Object onParseResponse(String response, HttpUriRequest request) throws Exception
    {
        return parseOrders(response, request);
    }

    protected HttpUriRequest buildRequest(String... args) throws Exception
    {
        // Any exception CoinType.fromString throws for the first argument ends the call before a
        // request is built.
        CoinType.fromString(args[0]);
        return AppUtils.buildJsonRpcRequest(BtcchinaProvider.apiUrl, "getOrders", "1,BTCCNY,20,0,0,1",
                                            "true,\"BTCCNY\",20,0,0,true");
    }

    protected OrdersResponse parseOrders(String response, HttpUriRequest request) throws Exception
    {
        return new OrdersResponse(response);
    }
}
