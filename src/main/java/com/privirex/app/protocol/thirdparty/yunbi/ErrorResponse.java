/*
 * Reads an optional "error" object with "code" and "message" from a reply. code stays 0, which
 * isSuccess treats as success, when the input is not a JSON object or has no "error" key. Several
 * response classes extend it.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.ActionResult;
import com.privirex.app.util.AppUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorResponse implements ActionResult, Serializable {
	protected int code = 0;
	protected String message = "";

	public ErrorResponse(String json) throws JSONException {
		if (AppUtils.isJsonObject(json)) {
			JSONObject json_result = new JSONObject(json);
			JSONObject json_error = json_result.optJSONObject("error");

			// When "error" is present, both "code" and "message" must be in it; otherwise getInt
			// or getString throws JSONException.
			if (json_error != null) {
				code = json_error.getInt("code");
				message = json_error.getString("message");
			}
		}
	}

	@Override
	public boolean isSuccess() {
		return code == 0;
	}

	@Override
	public String getMessage() {
		return message;
	}

}
