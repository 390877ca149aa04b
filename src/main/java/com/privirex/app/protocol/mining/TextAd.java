/*
 * Parses an ad reply. The base Result constructor handles the shared fields, then desc and link
 * are read from the reply's "data" object.
 */
package com.privirex.app.protocol.mining;

import com.privirex.app.protocol.Result;

import org.json.JSONException;
import org.json.JSONObject;

public class TextAd extends Result {
    public String desc;
    public String link;

    public TextAd(String json) throws JSONException{
        super(json);
        // data 部分
        JSONObject jsonData = new JSONObject(json).getJSONObject("data");
        desc = jsonData.optString("desc", "");
        link = jsonData.optString("link", "");
    }
}
