/*
 * Reads invite statistics from an already parsed JSON object: the required total.count and
 * total.amount, plus one User for each element of the optional list.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.protocol.common.User;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitedUsers {
	public int count;
	public double amount;
	public List<User> users = new ArrayList<User>();
	public InvitedUsers(JSONObject json) throws JSONException {
		// total
		JSONObject total = json.getJSONObject("total");
		count = total.getInt("count");
		amount = total.getDouble("amount");
		// list
		JSONArray list = json.optJSONArray("list");
		// Without a list key, users stays empty, so getUserCount can return 0 while the total
		// count does not.
		if (list != null) {
			for (int i = 0; i < list.length(); i++) {
				User user = new User(list.getJSONObject(i));
				users.add(user);
			}
		}
	}
	
	public int getUserCount() {
		return users.size();
	}
	
	public User getUser(int i) {
		return users.get(i);
	}
}
