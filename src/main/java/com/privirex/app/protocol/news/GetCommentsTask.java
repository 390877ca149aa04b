/*
 * Fetches the comments for one news item and parses them into Comments. The news id is the first
 * execution parameter, appended to news/m_get_comment/, so running with no parameter throws.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetCommentsTask extends SimpleHttpTask<String, Void, Comments> {

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        return new HttpGet(Config.getInstance().getHost() + "news/m_get_comment/" + params[0]);
    }

    @Override
    protected Comments onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new Comments(content);
    }
}
