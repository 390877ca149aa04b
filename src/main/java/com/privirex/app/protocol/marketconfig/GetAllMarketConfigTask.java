/*
 * Fetches the configuration of every market from the main host and parses the response into a
 * MarketConfigs. The request and parse hooks are filled in for the ApiRequestTask base.
 * syncExecuteAndSaveToConfig runs the task, waits for its result and stores it in AppPreferences.
 */
package com.privirex.app.protocol.marketconfig;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Get all market configurations; syncExecuteAndSaveToConfig stores them in AppPreferences.
 */
public class GetAllMarketConfigTask extends ApiRequestTask<Void, Void, MarketConfigs> {
    public static void syncExecuteAndSaveToConfig() {
        try {
            // get() on what execute() returns yields the parsed configs, so this call waits for
            // the request to finish before the configs are saved.
            MarketConfigs marketConfigs = new GetAllMarketConfigTask().execute().get();
            AppPreferences.getInstance().setMarketConfigs(marketConfigs);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
        return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/m_get_markets_config");
    }

    @Override
    protected MarketConfigs onParseResponse(String result, HttpUriRequest request) throws Exception {
        return new MarketConfigs(result);
    }
}
