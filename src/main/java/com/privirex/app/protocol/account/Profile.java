/*
 * Parses a profile reply: the Result superclass handles the common fields of the same string, then
 * the required data object is read. A missing data object throws JSONException, while each profile
 * field defaults to "" when absent.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.protocol.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Result {
	public String id;
	public String name;
	public String phone_area;
	public String phone_num;
	public String email;
	public boolean active;

	public Profile(String jsonStr) throws JSONException {
		super(jsonStr);
		JSONObject jsonAll = new JSONObject(jsonStr);
        JSONObject jsonData = jsonAll.getJSONObject("data");
		id = jsonData.optString("id", "");
		name = jsonData.optString("name", "");
		phone_area = jsonData.optString("phone_area", "");
		phone_num = jsonData.optString("phone_num", "");
		email = jsonData.optString("email", "");
		// active is true only when the value renders as "1": both the string "1" and the number 1
		// do, but "0", a missing value or JSON true do not.
		active = jsonData.optString("active", "").equals("1");
	}
}
