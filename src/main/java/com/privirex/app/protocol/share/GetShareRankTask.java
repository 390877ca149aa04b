/*
 * Requests the ranking of one share campaign, identified by the first string param, and parses the
 * reply into a Rank.
 */
package com.privirex.app.protocol.share;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetShareRankTask extends SimpleHttpTask<String, Void, Rank> {
    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        // Only the first param is used, trimmed of surrounding whitespace. For example, " 42 "
        // requests host + news/m_share_rank/42.
        return new HttpGet(Config.getInstance().getHost() + "news/m_share_rank/" + params[0].trim());
    }

    @Override
    protected Rank onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new Rank(content);
    }
}
