/*
 * Parses a share-pay list reply whose data member is itself an array. Each entry is turned into a
 * Share in order, and the list is exposed through size and get.
 */
package com.privirex.app.protocol.share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shares {
    public Shares(String json) throws JSONException {
        // Unlike the notifications reply, data here is the array itself, not an object wrapping
        // it.
        JSONArray jsonShares = new JSONObject(json).getJSONArray("data");
        for (int i = 0; i < jsonShares.length(); ++i) {
            String jsonShare = jsonShares.getString(i);
            Share share = new Share(jsonShare);
            mShares.add(share);
        }
    }

    public int size() {
        return mShares.size();
    }

    public Share get(int index) {
        return mShares.get(index);
    }

    private List<Share> mShares = new ArrayList<Share>();
}
