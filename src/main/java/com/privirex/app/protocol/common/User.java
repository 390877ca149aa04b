package com.privirex.app.protocol.common;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user as the server names one in bills, tips and invitations: id and display name.
 * Serializable because Bill, which holds one, is passed in intents.
 */
public class User implements Serializable {
	public final String id;
	public final String name;

	public User(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * id is required; a missing name becomes "".
	 */
	public User(JSONObject json) throws JSONException {
		this(json.getString("id"), json.optString("name", ""));
	}
}
