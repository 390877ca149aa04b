/*
 * Parses an account asset reply: the top-level data object supplies a tx array, a required balance
 * and an optional address. Each tx entry is parsed in array order into the private list, and
 * callers read it back through size and get.
 */
package com.privirex.app.protocol.share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Asset {
    public Asset(String json) throws JSONException {
        JSONObject jsonResult = new JSONObject(json);
        // Missing data or tx throws JSONException. Each element is fetched as a string and handed
        // to the Tx constructor to parse.
        JSONArray jsonTxs = jsonResult.getJSONObject("data").getJSONArray("tx");
        for (int i = 0; i < jsonTxs.length(); ++i) {
            String jsonTx = jsonTxs.getString(i);
            Tx tx = new Tx(jsonTx);
            mTxs.add(tx);
        }
        balance = jsonResult.getJSONObject("data").getString("balance");
        // optString yields an empty string when address is absent, unlike balance, which must be
        // present.
        address = jsonResult.getJSONObject("data").optString("address");
    }

    public int size() {
        return mTxs.size();
    }

    public Tx get(int index) {
        return mTxs.get(index);
    }

    public String balance;
    public String address;
    private List<Tx> mTxs = new ArrayList<Tx>();
}
