/*
 * Requests a page of tips for a service and parses the reply into a TipListResult. The untyped
 * hooks of ApiRequestTask delegate to typed buildRequest and parseResponse methods. The params
 * pass through typed with String[].class before the URL is built.
 */
package com.privirex.app.protocol.tip;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class TipListTask extends ApiRequestTask {
    @Override
    protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
        return buildRequest(typed(params, String[].class));
    }

    @Override
    protected Object onParseResponse(String result, HttpUriRequest request) throws Exception {
        return parseResponse(result, request);
    }

    /**
     * Build request with params which will be asynchronously executed.
     *
     * @param params 1.Service type 2.Service id 3.beginTime 4.limit
     */
    protected HttpUriRequest buildRequest(String... params) throws Exception {
        String serviceType = params[0];
        String serviceId = params[1];
        String beginTime = params[2];
        String limit = params[3];
        // The values are concatenated without URL encoding. For example, ("post", "42", "0", "20")
        // gives "v1/tip/m_list?serviceType=post&serviceId=42&since=0&limit=20" after the host.
        // Fewer than four params makes the array reads throw.
        return new HttpGet(AppPreferences.getInstance().getMainHost()
                + "v1/tip/m_list?"
                + "serviceType=" + serviceType
                + "&serviceId=" + serviceId
                + "&since=" + beginTime + "&limit=" + limit);
    }

    /**
     * Parse response
     */
    protected TipListResult parseResponse(String response, HttpUriRequest request) throws Exception {
        return new TipListResult(response);
    }
}
