/*
 * Reads a named payment method from JSON: the required payment object is handed to Payment, and
 * name is a required string.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.protocol.common.Payment;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMethod2 {
	public Payment payment;
	public String name;
	public PaymentMethod2(JSONObject json) throws JSONException {
		payment = new Payment(json.getJSONObject("payment"));
		name = json.getString("name"); 
	}
}
