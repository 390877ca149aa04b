/*
 * Parses a JSON array of orders into Order objects. Because the loop runs from the last element
 * down, the list holds them in reverse array order.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OpenOrders extends ErrorResponse {
	private List<com.privirex.app.protocol.thirdparty.Order> orders = new ArrayList<com.privirex.app.protocol.thirdparty.Order>();

	public OpenOrders(String json) throws JSONException {
		super(json);
		JSONArray array = new JSONArray(json);
		for (int i = array.length() - 1; i >= 0; i--) {
			Order order = new Order(array.getString(i));
			orders.add(order);
		}
	}

	public List<com.privirex.app.protocol.thirdparty.Order> getOrders() {
		return orders;
	}
}
