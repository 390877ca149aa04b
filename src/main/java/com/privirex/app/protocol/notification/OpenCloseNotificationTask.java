/*
 * Enables or disables one saved notification with a GET to either the m_open_notification or the
 * m_close_notification path plus the id. The direction and id are fixed at construction, so
 * execution arguments are not read; the reply body becomes a Result.
 */
package com.privirex.app.protocol.notification;

import com.privirex.app.Config;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class OpenCloseNotificationTask extends SimpleHttpTask<String, Void, Result> {
    private boolean mIsOpen;
    private String mNotificationId;

    /**
     * ID must be non-null since it is trimmed immediately; passing true builds the open URL and
     * false the close URL.
     */
    public OpenCloseNotificationTask(boolean isOpen, String ID) {
        this.mIsOpen = isOpen;
        this.mNotificationId = ID.trim();
    }

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        return mIsOpen?new HttpGet(Config.getInstance().getHost() + "price/m_open_notification/" + mNotificationId)
                :new HttpGet(Config.getInstance().getHost() + "price/m_close_notification/" + mNotificationId);
    }

    @Override
    protected Result onParseResponse(String body, HttpUriRequest request) throws Exception {
        return new Result(body);
    }
}
