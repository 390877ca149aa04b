/*
 * Fetches order-book depth as a JSON-RPC call with fixed parameters and parses the reply into a
 * response holding bid and ask sides; the task framework calls onMakeRequest, then onParseResponse
 * with the reply text.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.CoinType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpUriRequest;

public class MarketDepthRequest extends ApiRequestTask
{
    @Override
    protected HttpUriRequest onMakeRequest(Object[] args) throws Exception
    {
        return buildRequest(typed(args, CoinType[].class));
    }

    @Override
    protected Object onParseResponse(String response, HttpUriRequest request) throws Exception
    {
        return parseMarketDepth(response, request);
    }

    protected HttpUriRequest buildRequest(CoinType... args) throws Exception
    {
        // The same parameters are given twice, as plain text and as JSON with the market quoted.
        return AppUtils.buildJsonRpcRequest(BtcchinaProvider.apiUrl, "getMarketDepth2", "10,BTCCNY",
                                            "10,\"BTCCNY\"");
    }

    protected MarketDepthResponse parseMarketDepth(String response, HttpUriRequest request) throws Exception
    {
        return new MarketDepthResponse(response);
    }
}
