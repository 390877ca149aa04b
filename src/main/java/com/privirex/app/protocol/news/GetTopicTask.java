/*
 * Fetches one topic by appending the first execution parameter to news/m_topic/ and parses the
 * reply into a Topic. The id is appended as given, with no URL encoding.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetTopicTask extends SimpleHttpTask<String, Void, Topic> {
    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        return new HttpGet(Config.getInstance().getHost() + "news/m_topic/" + params[0]);
    }

    @Override
    protected Topic onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new Topic(content);
    }
}
