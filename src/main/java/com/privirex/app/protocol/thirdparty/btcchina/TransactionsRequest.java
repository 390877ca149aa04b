/*
 * Requests the transaction history as a JSON-RPC call with fixed parameters and parses the reply
 * into transaction records; the task framework calls onMakeRequest, then onParseResponse with the
 * reply text.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.CoinType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpUriRequest;

public class TransactionsRequest extends ApiRequestTask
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
        return parseTransactions(response, request);
    }

    protected HttpUriRequest buildRequest(String... args) throws Exception
    {
        // Any exception CoinType.fromString throws for the first argument ends the call before a
        // request is built.
        CoinType.fromString(args[0]);
        // Parameters are given both plain and in JSON form.
        return AppUtils.buildJsonRpcRequest(BtcchinaProvider.apiUrl, "getTransactions", "all,100",
                                            "\"all\",100");
    }

    protected TransactionsResponse parseTransactions(String response, HttpUriRequest request) throws Exception
    {
        return new TransactionsResponse(response);
    }
}
