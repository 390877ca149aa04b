/*
 * Turns one Notification into a form-encoded POST that either creates or updates the alert on the
 * server. An empty or null id selects the add path, keyed by the lowercased coin; otherwise the
 * modify path, keyed by the trimmed id. Enum fields are sent as their ordinals, and the difference
 * is formatted per coin by Misc. The reply body is wrapped in a Result.
 */
package com.privirex.app.protocol.notification;

import com.privirex.app.Config;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class EditNotificationTask extends SimpleHttpTask<Notification, Void, Result> {

    public EditNotificationTask() {
    }

    @Override
    protected HttpUriRequest onMakeRequest(Notification... params) throws Exception {
        final Notification notification = params[0];

        String url = null;
        // An empty or null id means the notification was never saved, so the coin becomes the path
        // segment instead.
        if (Misc.isEmptyOrNull(notification.id)) {
            url = Config.getInstance().getHost() + "price/m_add_notification/" + notification.coin.toString().toLowerCase();
        }
        else {
            url = Config.getInstance().getHost() + "price/m_modify_notification/" + notification.id.trim();
        }
        HttpPost post = new HttpPost(url);

        List<NameValuePair> postParams = new ArrayList<NameValuePair>();
        // market_1, market_1_attribute, sign, difference and difference_type must all be non-null,
        // or building the form fails before any request is sent.
        postParams.add(new BasicNameValuePair("market_1", notification.market_1.trim()));
        postParams.add(new BasicNameValuePair("market_1_attribute", Integer.toString(notification.market_1_attribute.ordinal())));
        postParams.add(new BasicNameValuePair("sign", Integer.toString(notification.sign.ordinal())));
        postParams.add(new BasicNameValuePair("difference", Misc.formatNotificationDifference(notification.coin, notification.difference)));
        postParams.add(new BasicNameValuePair("difference_type", Integer.toString(notification.difference_type.ordinal())));
        // The -1 pair is always added first, matching the value getType reads as "no second
        // market".
        postParams.add(new BasicNameValuePair("market_2", "-1"));
        postParams.add(new BasicNameValuePair("market_2_attribute", "-1"));

        // For two-market alerts the form therefore carries two entries each for market_2 and
        // market_2_attribute, the -1 defaults first and the real values after.
        if (notification.getType() == NotificationType.TWO_MARKETS) {
            postParams.add(new BasicNameValuePair("market_2", notification.market_2.trim()));
            postParams.add(new BasicNameValuePair("market_2_attribute", Integer.toString(notification.market_2_attribute.ordinal())));
        }

        // The field is left out entirely when email is off, not sent with an empty value.
        if (notification.email_notify) {
            postParams.add(new BasicNameValuePair("email_notify", "checked"));
        }

        post.setEntity(new UrlEncodedFormEntity(postParams, HTTP.UTF_8));

        return post;
    }

    @Override
    protected Result onParseResponse(String body, HttpUriRequest request) throws Exception {
        return new Result(body);
    }
}
