/*
 * Builds an HTTP GET to the host's price/m_delete_notification/ path with the trimmed notification
 * id appended, and wraps whatever body comes back in a Result.
 */
package com.privirex.app.protocol.notification;

import com.privirex.app.Config;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class DeleteNotificationTask extends SimpleHttpTask<String, Void, Result> {
    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        // Only the first argument is read, so the caller must pass at least one non-null id;
        // trimming keeps stray spaces out of the URL path.
        String ID = params[0].trim();

        return new HttpGet(
                Config.getInstance().getHost() + "price/m_delete_notification/" + ID);
    }

    @Override
    protected Result onParseResponse(String body, HttpUriRequest request) throws Exception {
        return new Result(body);
    }
}
