/*
 * Turns a depth JSON reply into buy and sell lists of price/amount levels, parsed once in the
 * constructor after the same string is passed to Result's constructor.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.IOrderBook;
import com.privirex.app.protocol.thirdparty.PriceAmount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The depth reply: "bids" become the buy list and "asks" the sell list, each level a
 * [price, amount] pair, in the order of the reply.
 */
public class OrderBook extends Result implements IOrderBook {
    private List<PriceAmount> buyList = new ArrayList<PriceAmount>();
    private List<PriceAmount> sellList = new ArrayList<PriceAmount>();

    public OrderBook(String json) throws JSONException {
        super(json);
        JSONObject obj = new JSONObject(json);
        // getJSONArray throws if "bids" or "asks" is absent or not an array, so the object is
        // never built half-filled.
        parseLevels(buyList, obj.getJSONArray("bids"));
        parseLevels(sellList, obj.getJSONArray("asks"));
    }

    private void parseLevels(List<PriceAmount> levels, JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            // Each level must be an array of at least two numbers; further entries are ignored, so
            // [0.5, 2, 9] gives price 0.5, amount 2.
            JSONArray level = array.getJSONArray(i);
            PriceAmount item = new PriceAmount();
            item.price = level.getDouble(0);
            item.amount = level.getDouble(1);
            levels.add(item);
        }
    }

    @Override
    public List<PriceAmount> getBuyList() {
        // The stored list itself is returned, not a copy.
        return buyList;
    }

    @Override
    public List<PriceAmount> getSellList() {
        return sellList;
    }
}
