/*
 * Retrieves a text advertisement with a GET to miner/m_text_ad and turns the reply into a TextAd.
 * No execution parameters are read.
 */
package com.privirex.app.protocol.mining;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetTextAdTask extends SimpleHttpTask<String, Void, TextAd> {
    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        return new HttpGet(Config.getInstance().getHost() + "miner/m_text_ad");
    }

    @Override
    protected TextAd onParseResponse(String content, HttpUriRequest request) throws Exception {
        // A JSONException from TextAd propagates out to the base task.
        return new TextAd(content);
    }
}
