/*
 * Reads the chain details of a bitcoin transfer: explorer URL, confirmation count and address, all
 * required keys.
 */
package com.privirex.app.protocol.asset;

import org.json.JSONException;
import org.json.JSONObject;

public class BtcTxDetail {
	
	public final String txUrl;
	public final int confirmations;
	public final String address;
	
	public BtcTxDetail(JSONObject json) throws JSONException {
		txUrl = json.getString("txurl");
		confirmations = json.getInt("confirmations");
		address = json.getString("address");
	}
}
