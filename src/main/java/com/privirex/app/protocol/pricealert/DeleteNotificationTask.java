/*
 * Sends a GET to the main host's delete-notification path for one market identifier and wraps the
 * reply in a Result. onMakeRequest forwards the task parameters to buildRequest, and
 * onParseResponse forwards the response text to buildResult.
 */
package com.privirex.app.protocol.pricealert;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class DeleteNotificationTask extends ApiRequestTask {
    @Override
    protected HttpUriRequest onMakeRequest(Object... params) throws Exception {
        return buildRequest(typed(params, String[].class));
    }

    @Override
    protected Object onParseResponse(String responseText, HttpUriRequest request) throws Exception {
        return buildResult(responseText, request);
    }

    protected HttpUriRequest buildRequest(String... params) throws Exception {
        // Only the first parameter is used, after trimming, and an empty parameter array throws
        // ArrayIndexOutOfBoundsException.
        String market = params[0].trim();

        String url = AppPreferences.getInstance().getMainHost() + "price/m_delete_notification/" + market;
        return new HttpGet(url);
    }

    protected Result buildResult(String responseText, HttpUriRequest request) throws Exception {
        return new Result(responseText);
    }
}
