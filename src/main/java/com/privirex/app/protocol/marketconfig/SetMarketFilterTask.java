/*
 * Asks the server to show or hide one market, choosing the endpoint from the action name, and
 * parses the reply into a generic Result.
 */
package com.privirex.app.protocol.marketconfig;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class SetMarketFilterTask extends ApiRequestTask<String, Void, Result> {
    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        // Two parameters are expected, the market id and then the action, and both must be
        // present.
        String marketId = params[0];
        String actionType = params[1];
        // The action is matched without regard to case, so "Show" and "HIDE" also work.
        if (actionType.equalsIgnoreCase("show")) {
            return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/m_market_display/" + marketId);
        } else if (actionType.equalsIgnoreCase("hide")) {
            return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/m_market_no_display/" + marketId);
        }
        // Any action other than show or hide returns null instead of a request.
        return null;
    }

    @Override
    protected Result onParseResponse(String result, HttpUriRequest request) throws Exception {
        return new Result(result);
    }
}
