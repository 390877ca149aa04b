/*
 * Parses a notifications reply into Notification objects, in the order of the "data" array. result
 * and data are required. Each entry must have user_name, user_id, action, type, time,
 * link.news.id, link.news.title and link.comment.id, parent_id and content. Any missing field
 * throws JSONException and no object is built. Times are converted to Date values by
 * Misc.privirexStringToDate.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.util.Misc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notifications implements Serializable {
	public String result;
	private List<Notification> mNotifications = new ArrayList<Notification>();

	public Notifications(String jsonStr) throws JSONException {
		JSONObject jsonAll = new JSONObject(jsonStr);
		result = jsonAll.getString("result");
		JSONArray jsonData = jsonAll.getJSONArray("data");

		for (int i = 0; i < jsonData.length(); i++) {
			JSONObject jsonNotification = jsonData.getJSONObject(i);

			Notification notification = new Notification();
			notification.user_name = jsonNotification.getString("user_name");
			notification.user_id = jsonNotification.getString("user_id");
			notification.action = jsonNotification.getString("action");
			notification.type = jsonNotification.getString("type");
			notification.time = Misc.privirexStringToDate(jsonNotification.getString("time"));
			
			notification.link = new Link();
			notification.link.news_id = jsonNotification.getJSONObject("link").getJSONObject("news").getString("id");
			notification.link.news_title = jsonNotification.getJSONObject("link").getJSONObject("news").getString("title");
			notification.link.comment_id = jsonNotification.getJSONObject("link").getJSONObject("comment").getString("id");
			notification.link.comment_parent_id = jsonNotification.getJSONObject("link").getJSONObject("comment").getString("parent_id");
			notification.link.comment_content = jsonNotification.getJSONObject("link").getJSONObject("comment").getString("content");
			
			mNotifications.add(notification);
		}
	}
	
	/**
	 * Returns a raw-typed iterator, so callers must cast each element to Notification.
	 */
	public Iterator iterator() {
		return mNotifications.iterator();
	}
	
	/**
	 * Returns null when there are no notifications; otherwise returns the entry that was last in
	 * the data array.
	 */
	public Notification last() {
		return mNotifications.size() < 1 ? null : mNotifications.get(mNotifications.size() - 1);
	}
}
