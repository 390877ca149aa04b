/*
 * Parses the reply to posting a comment. A result other than "success" (trimmed, any case) stops
 * parsing and stores the result text, with HTML tags removed, in msg. On success the data.comment
 * fields are read: ids and names are trimmed, and the parent fields default to "".
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.Misc;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentResult {
    public String result;
    public String id;
    public String news_id;
    public String comment_id;
    public String user_id;
    public Date publish_time;
    public String price;
    public String price_usd;
    public String name;
    public String parent_user_name;
    public String parent_user_id;

    /** maybe null */
    public String msg;

    public CommentResult(String json) throws JSONException{
        JSONObject jsonAll = new JSONObject(json);

        result = jsonAll.getString("result");
        // On failure every comment field stays null, so callers need to check isSuccess before
        // reading them.
        if (!isSuccess()) {
            msg = Misc.removeHtmlTags(result);
            return;
        }

        // data部分
        JSONObject jsonComment = jsonAll.getJSONObject("data").getJSONObject("comment");

        id = jsonComment.getString("id").trim();
        news_id = jsonComment.getString("news_id").trim();
        comment_id = jsonComment.getString("comment_id").trim();
        user_id = jsonComment.getString("user_id").trim();
        publish_time = Misc.privirexStringToDate(jsonComment.getString("publish_time"));
        price = jsonComment.getString("price");
        price_usd = jsonComment.getString("price_usd");
        name = jsonComment.getString("name").trim();
        parent_user_name = jsonComment.optString("parent_user_name", "").trim();
        parent_user_id = jsonComment.optString("parent_user_id", "").trim();

    }

    /**
     * An empty or null result counts as failure.
     */
    public boolean isSuccess() {
        return !Misc.isEmptyOrNull(result) && result.trim().equalsIgnoreCase("success");
    }
}
