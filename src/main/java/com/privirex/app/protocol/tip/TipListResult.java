/*
 * Parses a tip list response. The base Result is parsed first, and the tips are read only when it
 * reports success.
 */
package com.privirex.app.protocol.tip;

import com.privirex.app.protocol.Result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipListResult extends Result {
    List<TipItem> tips = new ArrayList<TipItem>();

    public TipListResult(String resultJsonString) throws JSONException {
        super(resultJsonString);
        // A failed result leaves tips empty, so getTipCount returns 0.
        if (this.isSuccess()) {
            // Each entry of the data's list array becomes a TipItem, and a malformed entry throws
            // out of the constructor.
            JSONArray array = this.getData().getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                TipItem tip = new TipItem(json);
                this.tips.add(tip);
            }
        }
    }

    public int getTipCount() {
        return this.tips.size();
    }

    public TipItem getTip(int index) {
        // The index must be between 0 and getTipCount() minus 1.
        return this.tips.get(index);
    }
}
