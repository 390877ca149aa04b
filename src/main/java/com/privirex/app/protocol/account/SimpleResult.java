/*
 * Minimal reply parse: the "result" string is required, and the boolean "data" defaults to false.
 * isSuccess trims "result" and compares it with "success", ignoring case.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SimpleResult {
    public String result;
    public boolean data = false;

    public SimpleResult(String json) throws JSONException {
    	JSONObject root = new JSONObject(json);
    	result = root.getString("result");
    	data = root.optBoolean("data", false);
    }
    
    public boolean isSuccess() {
    	return AppUtils.isBlank(result) == false && result.trim().equalsIgnoreCase("success");
    }
}
