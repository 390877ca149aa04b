/*
 * Enables or disables an alert by sending a GET to the open or close path for the market given to
 * the constructor, and wraps the reply in a Result. Both the choice and the market are fixed at
 * construction, and the trimmed market is appended to the chosen path.
 */
package com.privirex.app.protocol.pricealert;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class ToggleNotificationTask extends ApiRequestTask {
    private boolean open;
    private String market;

    @Override
    protected HttpUriRequest onMakeRequest(Object... params) throws Exception {
        return buildRequest(typed(params, String[].class));
    }

    @Override
    protected Object onParseResponse(String responseText, HttpUriRequest request) throws Exception {
        return buildResult(responseText, request);
    }

    public ToggleNotificationTask(boolean open, String market) {
        this.open = open;
        // The market is trimmed once, here, so a null market throws NullPointerException at
        // construction.
        this.market = market.trim();
    }

    protected HttpUriRequest buildRequest(String... params) throws Exception {
        // open true selects m_open_notification, and false selects m_close_notification.
        if (open) {
            return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/m_open_notification/" + market);
        } else {
            return new HttpGet(AppPreferences.getInstance().getMainHost() + "price/m_close_notification/" + market);
        }
    }

    protected Result buildResult(String responseText, HttpUriRequest request) throws Exception {
        return new Result(responseText);
    }
}
