/*
 * Builds one feed post from a JSON object string. Every field uses a required getter, so any
 * missing key stops construction with JSONException. The content value is passed as text to
 * TweetContent, which parses it separately, and publish_time goes through
 * FormatHelper.parseChinaDateTime.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.FormatHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Post {
    public String id;
    public TweetContent content;
    public Date publishTime;
    public int type;
    public String name;
    public String avatarUrl;
    public String url;
    public String avatarSmallUrl;

    public Post(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);

        id = jsonObj.getString("id");
        content = new TweetContent(jsonObj.getString("content"));
        publishTime = FormatHelper.parseChinaDateTime(jsonObj.getString("publish_time"));
        type = jsonObj.getInt("type");
        name = jsonObj.getString("name");
        avatarUrl = jsonObj.getString("avatar_url");
        url = jsonObj.getString("url");
        avatarSmallUrl = jsonObj.getString("avatar_small_url");
    }
}
