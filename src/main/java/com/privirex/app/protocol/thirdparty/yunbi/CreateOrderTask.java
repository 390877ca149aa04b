/*
 * Creates an order through a signed POST to "/api/v2/orders.json". params[0] is parsed as an
 * OrderType, params[1] is the market and params[2] is the side.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.btcchina.OrderType;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class CreateOrderTask extends YunbiHttpTask<String, Void, Result> {

    @Override
    protected HttpUriRequest onMakeRequest(final String... params) throws Exception {
        OrderType orderType = OrderType.parse(params[0]);
        // A LIMITED order sends the price from params[3] and the volume from params[4]. Any other
        // type sends no price and takes the volume from params[3]. So a limited call passes five
        // strings and any other call passes four.
        return orderType.equals(OrderType.LIMITED) ?
                Authentication.makePrivateApiRequestPost("/api/v2/orders.json", new HashMap<String, String>() {{
                    put("market", params[1]);
                    put("side", params[2]);
                    put("price", params[3]);
                    put("volume", params[4]);
                }}) : Authentication.makePrivateApiRequestPost("/api/v2/orders.json", new HashMap<String, String>() {{
            put("market", params[1]);
            put("side", params[2]);
            put("volume", params[3]);
        }});
    }

    @Override
    protected Result onParseResponse(final String content, final HttpUriRequest request) throws Exception {
        return new Result(content);
    }

}
