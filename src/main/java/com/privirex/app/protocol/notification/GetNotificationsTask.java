/*
 * Fetches the alert configuration for one coin with a GET to price/m_notification_config/ plus the
 * coin constant's name in lower case. It parses the reply into a Notifications list. The username
 * and password given to the constructor go to the relogin base class.
 */
package com.privirex.app.protocol.notification;

import com.privirex.app.Config;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.SimpleReloginHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetNotificationsTask extends SimpleReloginHttpTask<CoinType, Void, Notifications> {

    public GetNotificationsTask(String username, String password) {
        super(username, password);
    }

    @Override
    protected HttpUriRequest onMakeRequest(CoinType... params) throws Exception {
        // Only the first argument is used; a constant named XYZ would request the path segment
        // xyz.
        CoinType coin = params[0];
        return new HttpGet(Config.getInstance().getHost() + "price/m_notification_config/" + coin.name().toLowerCase());
    }

    @Override
    protected Notifications onParseResponse(String body, HttpUriRequest request) throws Exception {
        return new Notifications(body);
    }
}
