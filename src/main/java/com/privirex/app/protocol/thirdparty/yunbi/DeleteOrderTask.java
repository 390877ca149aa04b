/*
 * Cancels one order by posting its id, taken from params[0], to "/api/v2/order/delete.json" in a
 * signed request, and wraps the reply in a Result.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.HashMap;

import org.apache.http.client.methods.HttpUriRequest;

public class DeleteOrderTask extends YunbiHttpTask<String, Void, Result> {

    @Override
    protected HttpUriRequest onMakeRequest(final String... params) throws Exception {
        return Authentication.makePrivateApiRequestPost("/api/v2/order/delete.json", new HashMap<String, String>() {{
            put("id", params[0]);
        }});
    }

    @Override
    protected Result onParseResponse(final String content, final HttpUriRequest request) throws Exception {
        return new Result(content);
    }

}
