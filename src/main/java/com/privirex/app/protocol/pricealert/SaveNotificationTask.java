/*
 * Posts one alert as a UTF-8 form to either the add or the modify endpoint and wraps the reply in
 * a Result. Enum fields are sent as their ordinals, and the difference is formatted for the
 * alert's coin. Email notification is signalled only by the field being present or absent.
 */
package com.privirex.app.protocol.pricealert;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SaveNotificationTask extends ApiRequestTask {
    @Override
    protected HttpUriRequest onMakeRequest(Object... params) throws Exception {
        return buildRequest(typed(params, Notification[].class));
    }

    @Override
    protected Object onParseResponse(String responseText, HttpUriRequest request) throws Exception {
        return buildResult(responseText, request);
    }

    protected HttpUriRequest buildRequest(Notification... notifications) throws Exception {
        Notification notification = notifications[0];

        // add or edit notification
        String url;
        // A blank id means a new alert, posted under the coin's lowercased name. Otherwise the
        // trimmed id selects the alert to modify.
        if (AppUtils.isBlank(notification.id)) {
            url = AppPreferences.getInstance().getMainHost() + "price/m_add_notification/" + notification.coin.toString().toLowerCase();
        } else {
            url = AppPreferences.getInstance().getMainHost() + "price/m_modify_notification/" + notification.id.trim();
        }

        HttpPost httpPost = new HttpPost(url);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("market_1", notification.market1.trim()));
        params.add(new BasicNameValuePair("market_1_attribute", Integer.toString(notification.market1Attribute.ordinal())));
        params.add(new BasicNameValuePair("sign", Integer.toString(notification.sign.ordinal())));
        // The difference goes through AmountFormatter.formatCoinLongAmountUs for the alert's coin,
        // which is a different formatter from the one describe uses.
        params.add(new BasicNameValuePair("difference", AmountFormatter.formatCoinLongAmountUs(notification.coin, notification.difference)));
        params.add(new BasicNameValuePair("difference_type", Integer.toString(notification.differenceType.ordinal())));

        // The -1 pairs are added for every alert. In two-market mode, a second market_2 and
        // market_2_attribute pair with the real values follows, so the form carries both.
        params.add(new BasicNameValuePair("market_2", "-1"));
        params.add(new BasicNameValuePair("market_2_attribute", "-1"));
        if (notification.getMode() == MarketMode.TWO_MARKETS) {
            params.add(new BasicNameValuePair("market_2", notification.market2.trim()));
            // market2Attribute must be set in two-market mode, or ordinal() throws
            // NullPointerException.
            params.add(new BasicNameValuePair("market_2_attribute", Integer.toString(notification.market2Attribute.ordinal())));
        }

        // When emailNotify is false, the email_notify field is left out entirely rather than sent
        // empty.
        if (notification.emailNotify) {
            params.add(new BasicNameValuePair("email_notify", "checked"));
        }

        httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        return httpPost;
    }

    protected Result buildResult(String responseText, HttpUriRequest request) throws Exception {
        return new Result(responseText);
    }
}
