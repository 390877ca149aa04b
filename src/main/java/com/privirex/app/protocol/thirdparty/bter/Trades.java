/*
 * Parses a trade-history reply into a list of Trade objects, after the base Result has read the
 * success flag and message.
 */
package com.privirex.app.protocol.thirdparty.bter;

import com.privirex.app.protocol.thirdparty.ITransaction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trades extends Result {

    private List<ITransaction> mItems = new ArrayList<>();

    public Trades(String json) throws JSONException {
        super(json);

        JSONObject jsonAll = new JSONObject(json);
        final JSONArray jsonTrades = jsonAll.getJSONArray("trades");
        // Entries are collected from last to first and then reversed below, so mItems ends in the
        // same order as the "trades" array. A missing array throws JSONException.
        for (int i = jsonTrades.length() - 1; i >= 0; i--) {

            Trade trade = new Trade(jsonTrades.getString(i));
            mItems.add(trade);
        }

        Collections.reverse(mItems);
    }

    public List<ITransaction> getItems() {
        return mItems;
    }

}
