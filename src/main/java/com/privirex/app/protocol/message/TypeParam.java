/*
 * Holds a type and a param id, read either from JSON text or passed in directly, with a flag that
 * tells whether the JSON text parsed.
 */
package com.privirex.app.protocol.message;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeParam {
	private boolean valid = false;
	public String type, paramId;
	public TypeParam( String json ) {
		try {
			JSONObject obj = new JSONObject( json );
			// Missing keys give empty strings rather than a failure, so valid becomes false only
			// when the text itself is not a JSON object.
			type = obj.optString("type");
			paramId = obj.optString("param_id");
			valid = true;
		} catch ( JSONException e ) {
			valid = false;
		}
	}

	public TypeParam( String type, String paramId ) {
		this.type = type;
		this.paramId = paramId;
		valid = true;
	}

	public boolean isValid() { return valid; }
}
