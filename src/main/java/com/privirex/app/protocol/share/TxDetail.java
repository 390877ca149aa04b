/*
 * Parses the detail of one transaction. Each of its three parts is optional: a destination
 * address, a hash with its link, and a linked news item.
 */
package com.privirex.app.protocol.share;

import org.json.JSONException;
import org.json.JSONObject;

public class TxDetail {
    public TxDetail(String json) throws JSONException {
        JSONObject jsonDetail = new JSONObject(json);
        to_address = jsonDetail.optString("to_address");

        // Fields of a missing part stay null. A part that is present must carry both of its keys
        // or the parse throws JSONException.
        JSONObject jsonHash = jsonDetail.optJSONObject("tx_hash");
        if (jsonHash != null) {
            tx_hash = jsonHash.getString("hash");
            tx_hash_url = jsonHash.getString("url");
        }

        JSONObject jsonNews = jsonDetail.optJSONObject("news");
        if (jsonNews != null) {
            news_id = jsonNews.getString("id");
            news_title = jsonNews.getString("title");
        }
    }

    public String to_address;
    public String tx_hash;
    public String tx_hash_url;
    public String news_id;
    public String news_title;
}
