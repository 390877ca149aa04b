/*
 * Parses a reply with a required result and an optional boolean data, which defaults to false.
 * isSuccess accepts "success" ignoring case and surrounding spaces, so " Success " counts but null
 * or empty does not.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.util.Misc;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultWithData {
	public String result;
	public boolean data = false;
	
	public ResultWithData(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		result = json.getString("result");
		data = json.optBoolean("data", false);
	}
	
	public boolean isSuccess() {
		return !Misc.isEmptyOrNull(result) && result.trim().equalsIgnoreCase("success");
	}
}
