/*
 * Turns the notification_config array of a configuration response into Notification objects.
 * Numeric codes map to enums by ordinal, and flag strings become booleans through
 * FormatHelper.isNonZero. A blank input gives an empty list; otherwise any missing key or
 * out-of-range code aborts the whole parse.
 */
package com.privirex.app.protocol.pricealert;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.FormatHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList {
    List<Notification> items = new ArrayList<Notification>();

    public NotificationList(String jsonStr) throws JSONException {
        if (!(AppUtils.isBlank(jsonStr))) {
            JSONArray notificationConfigsJson = new JSONObject(jsonStr).getJSONArray("notification_config");
            for (int i = 0; i < notificationConfigsJson.length(); i++) {
                JSONObject configJson = notificationConfigsJson.getJSONObject(i);

                Notification notification = new Notification();
                notification.id = configJson.getString("id");
                notification.tag = configJson.getString("tag");
                notification.market1 = configJson.getString("market_1");
                // values()[code] indexes by ordinal, so a code past the last constant throws
                // ArrayIndexOutOfBoundsException rather than JSONException. For PriceType, the
                // valid codes are 0 to 4.
                notification.market1Attribute = PriceType.values()[configJson.getInt("market_1_attribute")];
                notification.sign = Direction.values()[configJson.getInt("sign")];
                // A value of "-1" here marks a one-market alert for getMode; a negative
                // second-market attribute code then leaves market2Attribute unset.
                notification.market2 = configJson.getString("market_2");
                // A code of -1 matches what SaveNotificationTask sends for one-market alerts.
                int market2AttributeCode = configJson.getInt("market_2_attribute");
                if (market2AttributeCode >= 0) {
                    notification.market2Attribute = PriceType.values()[market2AttributeCode];
                }
                notification.difference = configJson.getDouble("difference");
                // open, is_warning, email_notify and use_app arrive as strings and are judged by
                // FormatHelper.isNonZero.
                notification.open = FormatHelper.isNonZero(configJson.getString("open"));
                notification.isWarning = FormatHelper.isNonZero(configJson.getString("is_warning"));
                notification.emailNotify = FormatHelper.isNonZero(configJson.getString("email_notify"));
                notification.lastNotifyTime = FormatHelper.parseChinaDateTime(configJson.getString("last_notify_time"));
                // Currency2 codes follow declaration order: 0 is CNY, 1 is PERCENT and 2 is USD.
                notification.differenceType = Currency2.values()[configJson.getInt("difference_type")];
                notification.coin = CoinType.fromString(configJson.getString("coin"));
                notification.userId = configJson.getString("user_id");
                notification.email = configJson.getString("email");
                notification.useApp = FormatHelper.isNonZero(configJson.getString("use_app"));
                notification.market1Name = configJson.getString("market_1_name");
                // market_2_name is read even for one-market alerts, so the key must be present.
                notification.market2Name = configJson.getString("market_2_name");

                items.add(notification);
            }
        }
    }

    public Notification get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }
}
