/*
 * Fetches mining statistics with a GET to miner/api and parses the body into a Mining object. The
 * username and password are handed to SimpleReloginHttpTask at construction, and the parameters
 * passed at execution are not read.
 */
package com.privirex.app.protocol.mining;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleReloginHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetMiningTask extends SimpleReloginHttpTask<String, Void, Mining> {
    public GetMiningTask(String userName, String password) {
        super(userName, password);
    }
    
    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        // The URL is fixed; params are ignored.
        return new HttpGet(Config.getInstance().getHost() + "miner/api");
    }

    @Override
    protected Mining onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new Mining(content);
    }
}
