/*
 * Parses an order list reply on top of what BaseResult reads from it, keeping only the orders
 * whose pair matches market, ignoring case.
 */
package com.privirex.app.protocol.thirdparty.bter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends BaseResult {

    private String market;
    private List<com.privirex.app.protocol.thirdparty.Order> orders = new ArrayList<com.privirex.app.protocol.thirdparty.Order>();

    public OrderList(String json, String market) throws JSONException {
    	super(json);
    	
        this.market = market;
        JSONObject jsonObject = new JSONObject(json);
        JSONArray jsonArray = jsonObject.getJSONArray("orders");
        // Walks the array from last to first, so the kept orders come out in reverse of the
        // server's order. Each element is turned back into JSON text and then parsed by Order.
        for(int index = jsonArray.length()-1; index >= 0; index--) {
        	Order order = new Order(jsonArray.getString(index));
        	// A null market matches nothing, because equalsIgnoreCase returns false for null;
        	// "BTC_CNY" matches "btc_cny".
        	if (order.getPair().equalsIgnoreCase(this.market)) {
                orders.add(order);
        	}
        }
    }

    public List<com.privirex.app.protocol.thirdparty.Order> getOrders() {
        return orders;
    }
}
