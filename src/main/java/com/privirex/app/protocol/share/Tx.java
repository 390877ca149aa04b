package com.privirex.app.protocol.share;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the share-bonus asset history. The optional "detail" object holds the payout
 * address, the transaction hash and the news item the bonus came from.
 */
public class Tx {
    public Tx(String json) throws JSONException {
        JSONObject jsonTx = new JSONObject(json);
        id = jsonTx.getString("id");
        amount = jsonTx.getDouble("amount");
        time = jsonTx.optString("time");
        // A missing detail leaves it null.
        JSONObject jsonDetail = jsonTx.optJSONObject("detail");
        if (jsonDetail != null) {
            detail = new TxDetail(jsonDetail.toString());
        }
    }

    public String id;
    public double amount;
    public String time;
    public TxDetail detail;
}
