package com.privirex.app.protocol.chart;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The task to request depth data from server
 */
public class DepthTask extends ApiRequestTask {

    @Override
    protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
        // The first param is the token. Further elements are ignored.
        return buildDepthRequest(typed(params, String[].class));
    }

    @Override
    protected Object onParseResponse(String json, HttpUriRequest request) throws Exception {
        return parseDepth(json, request);
    }

    /**
     * Build the HTTP request to fetch depth data from the server
     * @param params The parameters to build up the API URL
     * @return The built request object
     * @throws Exception
     */
    protected HttpUriRequest buildDepthRequest(String... params) throws Exception {
        String token = params[0];
        // The path is appended directly, so the main host must end with '/'. A null token throws
        // NullPointerException.
        HttpUriRequest request = new HttpGet(AppPreferences.getInstance().getMainHost() + "chart/m_depth/" + token.trim());
        return request;
    }

    /**
     * Convert the server JSON response into proper Result object
     * @param json The JSON string to be parsed
     * @return The Result object
     * @throws Exception
     */
    protected DepthResult parseDepth(String json, HttpUriRequest request) throws Exception {
        // No reshaping happens here; DepthResult keeps the response text as received.
        return new DepthResult(json);
    }
}
