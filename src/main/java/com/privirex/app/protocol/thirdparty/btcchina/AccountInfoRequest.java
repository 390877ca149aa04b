/*
 * Requests account information as a JSON-RPC call and turns the raw reply text into an account
 * object; the task framework calls onMakeRequest first, then onParseResponse with the reply text.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpUriRequest;

public class AccountInfoRequest extends ApiRequestTask
{
    @Override
    protected HttpUriRequest onMakeRequest(Object[] args) throws Exception
    {
        return buildRequest(typed(args, Void[].class));
    }

    @Override
    protected Object onParseResponse(String response, HttpUriRequest request) throws Exception
    {
        return parseAccountInfo(response, request);
    }

    protected HttpUriRequest buildRequest(Void... args) throws Exception
    {
        // The single parameter is passed twice, once as plain text and once in JSON form with
        // quotes.
        return AppUtils.buildJsonRpcRequest(BtcchinaProvider.apiUrl, "getAccountInfo", "all",
                                            "\"all\"");
    }

    protected BtcchinaAccount parseAccountInfo(String response, HttpUriRequest request) throws Exception
    {
        return new BtcchinaAccount(response);
    }
}
