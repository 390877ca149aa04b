/*
 * Parses a notification reply into NotificationItem objects kept in array order. The root must
 * contain a "result" string and a "data" array. Every element needs all of its fields, including
 * link.news and link.comment, because each is read with a get* call. One missing field throws
 * JSONException and no list is produced.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationList implements Serializable {
	private List<NotificationItem> items = new ArrayList<NotificationItem>();

    public String result;
    
    public NotificationList(String json) throws JSONException {
    	JSONObject root = new JSONObject(json);
    	result = root.getString("result");
    	
    	JSONArray array = root.getJSONArray("data");
    	for (int i=0;i<array.length();i++) {
    		JSONObject item = array.getJSONObject(i);
    		NotificationItem it = new NotificationItem();
    		it.userName = item.getString("user_name");
    		it.userId = item.getString("user_id");
    		it.action = item.getString("action");
    		it.type = item.getString("type");
    		// The time text is converted with FormatHelper.parseChinaDateTime.
    		it.time = FormatHelper.parseChinaDateTime(item.getString("time"));
    		it.link = new NotificationLink();
    		it.link.newsId = item.getJSONObject("link").getJSONObject("news").getString("id");
    		it.link.newsTitle = item.getJSONObject("link").getJSONObject("news").getString("title");
    		it.link.commentId = item.getJSONObject("link").getJSONObject("comment").getString("id");
    		it.link.parentCommentId = item.getJSONObject("link").getJSONObject("comment").getString("parent_id");
    		it.link.commentContent = item.getJSONObject("link").getJSONObject("comment").getString("content");
    		items.add(it);
    	}
    }
    
    /**
     * Iterates in the order the server sent the items.
     */
    public Iterator iterator() {
        return items.iterator();
    }

    /**
     * Returns the final array element, or null for an empty list, so it is the newest only when
     * the server lists the oldest first.
     */
    public NotificationItem getLatest(){
    	if ( items.size() < 1 ) return null;
        return items.get(items.size()-1);
    }
}
