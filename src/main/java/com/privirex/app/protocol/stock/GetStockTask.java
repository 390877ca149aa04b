/*
 * Fetches stock ticker data: onMakeRequest builds a GET to the configured host plus a fixed path,
 * and onParseResponse turns the body into Stocks.
 */
package com.privirex.app.protocol.stock;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetStockTask extends SimpleHttpTask<String, Void, Stocks>{

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        // The params are not used, and the host is joined to the path as is, so it needs to end
        // with a separator.
        HttpGet request = new HttpGet(Config.getInstance().getHost() + "stock/ticker/api");
        return request;
    }

    @Override
    protected Stocks onParseResponse(String responseString, HttpUriRequest request) throws Exception {
        return new Stocks(responseString);
    }

}
