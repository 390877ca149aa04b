/*
 * Fetches the market configurations for one coin and parses them into a MarketConfigs. The coin's
 * name, in lower case, is appended to the same path used for all markets.
 */
package com.privirex.app.protocol.marketconfig;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetMarketConfigTask extends ApiRequestTask<CoinType, Void, MarketConfigs> {
    @Override
    protected HttpUriRequest onMakeRequest(CoinType... params) throws Exception {
        // Only the first parameter is read, and at least one must be passed, or the array access
        // throws.
        String coin = params[0].toString().toLowerCase();
        return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/m_get_markets_config/" + coin);
    }

    @Override
    protected MarketConfigs onParseResponse(String result, HttpUriRequest request) throws Exception {
        return new MarketConfigs(result);
    }
}
