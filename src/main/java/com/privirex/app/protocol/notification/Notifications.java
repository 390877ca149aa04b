/*
 * Parses the server's notification_config JSON array into an ordered list of Notification objects.
 * The list is then exposed read-only by index and size. Every listed key must be present in every
 * element, or the whole parse fails with a JSONException and no partial list survives.
 */
package com.privirex.app.protocol.notification;

import com.privirex.app.util.CoinType;
import com.privirex.app.util.Misc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications {

    /**
     * Stays empty when the body was empty or null.
     */
    List<Notification> mNotifications = new ArrayList<Notification>();

    public Notifications(String body) throws JSONException {
        // An empty or null body is treated as "no notifications" rather than as an error.
        if (!Misc.isEmptyOrNull(body)) {
            JSONObject jsonObject = new JSONObject(body);
            JSONArray jsonArray = jsonObject.getJSONArray("notification_config");

            for (int i = 0; i < jsonArray.length(); i++) {
                final JSONObject jsonNotification = jsonArray.getJSONObject(i);

                final Notification notification = new Notification();
                notification.id = jsonNotification.getString("id");
                notification.tag = jsonNotification.getString("tag");
                notification.market_1 = jsonNotification.getString("market_1");
                // Integer codes index values() directly, so 2 gives LAST_PRICE, but an
                // out-of-range code throws ArrayIndexOutOfBoundsException; the fromInt helpers
                // would have returned null instead.
                notification.market_1_attribute = MarketAttr.values()[jsonNotification.getInt("market_1_attribute")];
                notification.sign = Sign.values()[jsonNotification.getInt("sign")];
                notification.market_2 = jsonNotification.getString("market_2");
                notification.market_2_attribute = MarketAttr.values()[jsonNotification.getInt("market_2_attribute")];
                // getDouble autoboxes into the Double field, so difference is never null for
                // parsed entries.
                notification.difference = jsonNotification.getDouble("difference");
                // The open and warning flags arrive as strings and go through Misc.stringIntToBool
                // rather than JSON booleans.
                notification.open = Misc.stringIntToBool(jsonNotification.getString("open"));
                notification.is_warning = Misc.stringIntToBool(jsonNotification.getString("is_warning"));
                notification.email_notify = Misc.stringIntToBool(jsonNotification.getString("email_notify"));
                notification.last_notify_time = Misc.privirexStringToDate(jsonNotification.getString("last_notify_time"));
                notification.difference_type = DifferenceType.values()[jsonNotification.getInt("difference_type")];
                notification.coin = CoinType.fromString(jsonNotification.getString("coin"));
                notification.user_id = jsonNotification.getString("user_id");
                notification.email = jsonNotification.getString("email");
                notification.use_app = Misc.stringIntToBool(jsonNotification.getString("use_app"));
                notification.market_1_name = jsonNotification.getString("market_1_name");
                notification.market_2_name = jsonNotification.getString("market_2_name");

                this.mNotifications.add(notification);
            }
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to size() minus 1.
     */
    public Notification get(int index) {
        return this.mNotifications.get(index);
    }

    public int size() {
        return this.mNotifications.size();
    }
}
