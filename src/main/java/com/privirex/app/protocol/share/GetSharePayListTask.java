/*
 * Fetches the list of share-pay campaigns with a parameterless GET and parses the reply into
 * Shares, through the request and parse hooks of SimpleHttpTask.
 */
package com.privirex.app.protocol.share;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetSharePayListTask extends SimpleHttpTask<Void, Void, Shares> {
    @Override
    protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
        // The host comes from the Config singleton; the path is appended directly, so the host
        // value supplies any separating slash.
        return new HttpGet(Config.getInstance().getHost() + "news/m_share_pay_list");
    }

    @Override
    protected Shares onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new Shares(content);
    }
}
