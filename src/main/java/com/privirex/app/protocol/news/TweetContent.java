/*
 * Parses a post's content JSON into text and a PicList from the required pic field. A Retweet is
 * built only when a retweet key is present; otherwise retweet stays null.
 */
package com.privirex.app.protocol.news;

import org.json.JSONException;
import org.json.JSONObject;

public class TweetContent {
    public String text;
    public PicList pics;
    public Retweet retweet;

    public TweetContent(String jsonStr) throws JSONException {
        JSONObject tweetJsonObj = new JSONObject(jsonStr);

        text = tweetJsonObj.getString("text");
        pics = new PicList(tweetJsonObj.getString("pic"));

        String retweetStr = tweetJsonObj.optString("retweet", null);
        if (retweetStr != null) {
            retweet = new Retweet(retweetStr);
        }
    }
}
