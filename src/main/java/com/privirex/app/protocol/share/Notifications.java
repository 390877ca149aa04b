/*
 * Parses a notifications reply into an ordered list of Notification objects. It exposes the list
 * by index and through cloneList, which hands out independent copies so callers can change their
 * list without touching this one.
 */
package com.privirex.app.protocol.share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications {
    public Notifications(String json) throws JSONException {
        // The array sits at data.notifications; a missing level throws JSONException. An empty
        // array leaves the list empty.
        JSONArray jsonNotifications = new JSONObject(json).getJSONObject("data").getJSONArray("notifications");
        for (int i = 0; i < jsonNotifications.length(); ++i) {
            String jsonNotification = jsonNotifications.getString(i);
            Notification notification = new Notification(jsonNotification);
            mNotifications.add(notification);
        }
    }

    public int size() {
        return mNotifications.size();
    }

    public Notification get(int index) {
        return mNotifications.get(index);
    }

    /**
     * Returns a fresh list of copies in the same order, so adding, removing or reassigning fields
     * in the result leaves this object's list unchanged.
     */
    public List<Notification> cloneList() {
        List<Notification> ret = new ArrayList<Notification>();

        for (Notification one : mNotifications) {
            Notification clone = new Notification(one);
            ret.add(clone);
        }

        return ret;
    }

    private List<Notification> mNotifications = new ArrayList<Notification>();
}
