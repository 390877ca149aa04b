/*
 * Fetches the account's own trade history for the market in params[0] through a signed GET to
 * "/api/v2/trades/my.json" and parses the reply into Trades.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class GetTradesTask extends YunbiHttpTask<String, Void, Trades> {

    @Override
    protected HttpUriRequest onMakeRequest(final String... params) throws Exception {
        return Authentication.makePrivateApiRequestGet("/api/v2/trades/my.json", new HashMap<String, String>(){{
            put("market", params[0]);
        }});
    }

    @Override
    protected Trades onParseResponse(final String content, final HttpUriRequest request) throws Exception {
        return new Trades(content);
    }

}
