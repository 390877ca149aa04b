/*
 * Fetches the order book for the market in params[0] from the public depth endpoint, without a
 * signature, and parses the reply into an OrderBook.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class GetDepthTask extends YunbiHttpTask<String, Void, OrderBook> {

    @Override
    protected HttpUriRequest onMakeRequest(final String... params) throws Exception {
        return Authentication.makePublicApiRequestGet("/api/v2/depth.json", new HashMap<String, String>(){{
            put("market", params[0]);
            // The depth limit is fixed at 10 here; callers cannot change it.
            put("limit", "10");
        }});
    }

    @Override
    protected OrderBook onParseResponse(final String content, final HttpUriRequest request) throws Exception {
        return new OrderBook(content);
    }

}
