/*
 * Holds one share-pay notification: an id, a volume and a title. It is parsed from a JSON object
 * string, with all three keys required, or copied field by field from another instance.
 */
package com.privirex.app.protocol.share;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification implements Serializable {
    public Notification(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        share_pay_id = jsonObject.getString("share_pay_id");
        volume = jsonObject.getDouble("volume");
        title = jsonObject.getString("title");

    }

    /**
     * Copy constructor used by Notifications.cloneList. All three fields are immutable values, so
     * the copy shares no mutable state.
     */
    public Notification(Notification o) {
        share_pay_id = o.share_pay_id;
        volume = o.volume;
        title = o.title;
    }

    public String share_pay_id;
    public double volume;
    public String title;
}
