/*
 * Fetches the alert configuration list for a coin with a GET and parses the reply into a
 * NotificationList. The path ends with the lowercased enum name of the first coin passed, so a
 * constant named ABC gives the suffix abc.
 */
package com.privirex.app.protocol.pricealert;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiTask;
import com.privirex.app.util.CoinType;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class NotificationConfigTask extends ApiTask {
    @Override
    protected HttpUriRequest onMakeRequest(Object... params) throws Exception {
        return buildRequest(typed(params, CoinType[].class));
    }

    @Override
    protected Object onParseResponse(String responseText, HttpUriRequest request) throws Exception {
        return buildResult(responseText, request);
    }

    protected HttpUriRequest buildRequest(CoinType... coins) throws Exception {
        // Coins after the first are ignored, and an empty array throws
        // ArrayIndexOutOfBoundsException.
        String url = AppPreferences.getInstance().getMainHost() + "price/m_notification_config/" + coins[0].name().toLowerCase();
        return new HttpGet(url);
    }

    protected NotificationList buildResult(String responseText, HttpUriRequest request) throws Exception {
        return new NotificationList(responseText);
    }
}
