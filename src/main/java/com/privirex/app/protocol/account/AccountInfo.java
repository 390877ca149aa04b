/*
 * Parses an account reply from JSON. result is required and getString throws if it is missing.
 * name and id are read only when result equals "success". On any other result, error is read and
 * falls back to the result text itself when it is missing or empty, so for example
 * {"result":"fail"} gives the error "fail".
 */
package com.privirex.app.protocol.account;

import com.privirex.app.util.Misc;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo implements Serializable {
	public String result;	//"success" on success
	public String error;	//available if result is not success
	public String name;		//display name
	public String id;
	private boolean isSuccess;
	
	public AccountInfo(String jsonStr) throws JSONException {
		JSONObject json = new JSONObject(jsonStr);
		result = json.getString("result");
		if (result.equals("success")) {
			name = json.optString("name");
			id = json.optString("id");
			isSuccess = true;
		} else {
			error = json.optString("error");
			if (Misc.isEmptyOrNull(error)) {
				error = result;
			}
			isSuccess = false;
		}
	}
	
	public boolean isSuccess() {
		return isSuccess;
	}
}
