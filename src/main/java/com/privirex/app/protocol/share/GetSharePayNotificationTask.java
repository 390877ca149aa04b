/*
 * Fetches share-pay notifications with a parameterless GET and parses the reply body into
 * Notifications, through the request and parse hooks of SimpleHttpTask.
 */
package com.privirex.app.protocol.share;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetSharePayNotificationTask extends SimpleHttpTask<Void, Void, Notifications> {
    @Override
    protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
        return new HttpGet(Config.getInstance().getHost() + "news/m_share_pay_notification");
    }

    @Override
    protected Notifications onParseResponse(String content, HttpUriRequest request) throws Exception {
        return new Notifications(content);
    }
}
