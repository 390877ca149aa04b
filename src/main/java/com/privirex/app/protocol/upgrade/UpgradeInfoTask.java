package com.privirex.app.protocol.upgrade;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class UpgradeInfoTask extends ApiRequestTask {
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
     * @param params 1.Client id 2.Client name
     */
    protected HttpUriRequest buildRequest(String... params) throws Exception {
        String clientId = params[0];
        String clientName = params[1];
        // clientId and clientName become path segments as given, with no URL encoding.
        return new HttpGet(AppPreferences.getInstance().getMainHost()
                + "account/m_get_upgrade_info/"
                + clientId + "/" + clientName);
    }

    /**
     * Parse response
     *
     * @return This value will be the result of asynchronous method used by ApiRequestTask.
     */
    protected UpgradeInfo parseResponse(String response, HttpUriRequest request) throws Exception {
        return new UpgradeInfo(response);
    }
}
