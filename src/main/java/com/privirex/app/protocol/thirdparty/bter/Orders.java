/*
 * Parses an order-list response and keeps only the orders whose pair matches the requested one.
 * The base Result first reads the success flag and message from the same JSON. Then each entry of
 * the "orders" array is read with getString, built into an Order, and kept only if its pair equals
 * mPair, ignoring case.
 */
package com.privirex.app.protocol.thirdparty.bter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orders extends Result {

    private String mPair;
    private List<com.privirex.app.protocol.thirdparty.Order> mOrders = new ArrayList<>();

    public Orders(String json, String pair) throws JSONException {
        super(json);
        mPair = pair;

        JSONObject jsonAll = new JSONObject(json);
        final JSONArray jsonOrders = jsonAll.getJSONArray("orders");
        // The loop walks backward, so mOrders holds the matches in reverse of the response order.
        // A missing "orders" array throws JSONException.
        for (int i = jsonOrders.length() - 1; i >= 0; i--) {

            Order order = new Order(jsonOrders.getString(i));
            if (order.getPair().equalsIgnoreCase(mPair)) {
                mOrders.add(order);
            }
        }
    }

    public List<com.privirex.app.protocol.thirdparty.Order> getOrders() {
        return mOrders;
    }
}
