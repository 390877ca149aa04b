/*
 * Lists the account's orders in the market given by params[0] through a signed GET and parses them
 * into Orders.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class GetOrdersTask extends YunbiHttpTask<String, Void, Orders> {

    @Override
    protected HttpUriRequest onMakeRequest(final String... params) throws Exception {
        return Authentication.makePrivateApiRequestGet("/api/v2/orders.json", new HashMap<String, String>() {{
            put("market", params[0]);
            // Restricts the query to orders in the "wait" state.
            put("state", "wait");
        }});
    }

    @Override
    protected Orders onParseResponse(final String content, final HttpUriRequest request) throws Exception {
        return new Orders(content);
    }


}
