/*
 * Turns a response's "result" and "msg" fields into a success flag and a message. When
 * AppUtils.isJsonObject rejects the input, the defaults "false" and "" are kept.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.protocol.thirdparty.ActionResult;
import com.privirex.app.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResult implements ActionResult, Serializable {
	protected String result = "false";
	protected String message = "";
	
	public BaseResult(String json) throws JSONException {
		if (AppUtils.isJsonObject(json)) {
			JSONObject obj = new JSONObject(json);
			
			// getString throws JSONException if "result" is absent, while optString leaves message
			// empty when "msg" is missing.
			result = obj.getString("result");
			message = obj.optString("msg");
		}
	}

	@Override
	public boolean isSuccess() {
		return !AppUtils.isBlank(result) && result.trim().equalsIgnoreCase("true");
	}

	@Override
	public String getMessage() {
		return message;
	}

}
