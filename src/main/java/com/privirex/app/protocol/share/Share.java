/*
 * Parses one share campaign from a JSON object string. It reads the campaign fields plus an
 * optional me block with the current user's rank, count, bonus and expected bonus. getMyRankDesc
 * turns the absent case into a localized text.
 */
package com.privirex.app.protocol.share;

import com.privirex.app.R;
import com.privirex.app.util.Misc;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Share {
    public Share(String json) throws JSONException {
        JSONObject jsonShare = new JSONObject(json);
        id = jsonShare.getString("id");
        news_id = jsonShare.getString("news_id");
        rule = jsonShare.getString("rule");
        end_time = Misc.privirexStringToDate(jsonShare.getString("end_time"));
        title = jsonShare.getString("title");
        bonus = jsonShare.getDouble("bonus");
        uv = jsonShare.getInt("uv");
        status = jsonShare.getInt("status");
        // Every key read with a get method is required; a missing or non-numeric value throws
        // JSONException.
        share_user_count = jsonShare.getInt("share_user_count");

        // Without me, present is false and my_rank stays null, my_count 0 and my_bonus and
        // my_expect 0.0.
        JSONObject jsonMe = jsonShare.optJSONObject("me");
        if (jsonMe == null) {
            present = false;
        } else {
            present = true;
            my_rank = jsonMe.getString("rank");
            my_count = jsonMe.getInt("count");
            my_bonus = jsonMe.getDouble("bonus");
            my_expect = jsonMe.getDouble("expect");
        }
    }

    /**
     * Callers should use this rather than my_rank directly, since my_rank is null when present is
     * false.
     */
    public String getMyRankDesc() {
        if (!present) {
            return Misc.getStringAnyWhere(R.string.share_absent);
        } else {
            return my_rank;
        }
    }

    public String id;
    public String news_id;
    public String rule;
    public Date end_time;
    public String title;
    public double bonus;
    public int uv;
    public int status;
    public int share_user_count;

    public boolean present;
    public String my_rank;
    public int my_count;
    public double my_bonus;
    public double my_expect;
}
