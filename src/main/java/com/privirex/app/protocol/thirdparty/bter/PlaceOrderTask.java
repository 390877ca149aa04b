/*
 * Places a trade order through a signed POST to "/private/placeorder" and wraps the reply in a
 * Result. Callers pass four strings in a fixed order: pair, type, rate, amount.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.util.SimpleHttpTask;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class PlaceOrderTask extends SimpleHttpTask<String, Void, Result> {

    @Override
    protected HttpUriRequest onMakeRequest(final String... params) throws Exception {
        // The anonymous map captures params. Passing fewer than four strings throws
        // ArrayIndexOutOfBoundsException while the request is being built.
        return BterSigner.buildPostRequest("/private/placeorder", new HashMap<String, String>() {{
            put("pair", params[0]);
            put("type", params[1]);
            put("rate", params[2]);
            put("amount", params[3]);
        }});
    }

    @Override
    protected Result onParseResponse(final String content, final HttpUriRequest request) throws Exception {
        return new Result(content);
    }

}
