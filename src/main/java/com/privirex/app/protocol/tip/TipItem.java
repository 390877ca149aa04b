/*
 * Builds one tip from a JSON object: its id, the tipping user taken from the nested crsUser
 * object, the amount and the time.
 */
package com.privirex.app.protocol.tip;

import com.privirex.app.protocol.common.User;
import com.privirex.app.util.FormatHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TipItem {
	public String tipId;
	public User user;
	public double amount;
	public Date time;

	public TipItem(JSONObject json) throws JSONException {
		this.tipId = json.getString("id");
		JSONObject userJson = json.getJSONObject("crsUser");
		this.user = new User(userJson.getString("id"), userJson.getString("name"));
		this.amount = json.getDouble("amount");
		// The time field holds Unix seconds and is converted by FormatHelper.
		this.time = FormatHelper.fromUnixSeconds(json.getLong("time"));
	}
}
