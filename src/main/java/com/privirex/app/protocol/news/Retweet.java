/*
 * Parses a reposted item's JSON string into text, url, name and a PicList built from its pic
 * field. Each key is required, so a missing one throws JSONException.
 */
package com.privirex.app.protocol.news;

import org.json.JSONException;
import org.json.JSONObject;

public class Retweet {
    public String text;
    public String url;
    public String name;
    public PicList pics;

    public Retweet(String jsonStr) throws JSONException {
        JSONObject retweetJsonObj = new JSONObject(jsonStr);

        text = retweetJsonObj.getString("text");
        url = retweetJsonObj.getString("url");
        name = retweetJsonObj.getString("name");
        pics = new PicList(retweetJsonObj.getString("pic"));
    }
}
