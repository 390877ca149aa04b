/*
 * Parses one share campaign's ranking reply. It reads the campaign fields, the optional block for
 * the current user and the top entries, which are kept as ShareRankEntry objects in array order.
 * The accessors derive values for display from status and present: a rank text, a theme colour,
 * the link to share and the bonus to show. The link and user id come from the Config singleton at
 * call time, not at parse time.
 */
package com.privirex.app.protocol.share;

import android.content.Context;

import com.privirex.app.Config;
import com.privirex.app.R;
import com.privirex.app.util.Misc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Rank {
    public Rank(String json) throws JSONException {
        JSONObject jsonData = new JSONObject(json).getJSONObject("data");
        id = jsonData.getString("id");
        news_id = jsonData.getString("news_id");
        rule = jsonData.getString("rule");
        // end_time is converted by Misc.privirexStringToDate; its accepted format is whatever that
        // helper parses.
        end_time = Misc.privirexStringToDate(jsonData.getString("end_time"));
        title = jsonData.getString("title");
        bonus = jsonData.getDouble("bonus");
        uv = jsonData.getInt("uv");
        status = jsonData.getInt("status");
        share_domain = jsonData.getString("share_domain");
        // Title and content fall back to a fixed promotional text when the reply omits them.
        share_title = jsonData.optString("share_title", "用\"示例资讯\"APP，免费赚取比特币");
        share_content = jsonData.optString("share_content", "用\"示例资讯\"APP，免费赚取比特币");

        // An absent me object means the user has no entry: present stays false and the my_ fields
        // keep their defaults (null rank, zeros).
        JSONObject jsonMe = jsonData.optJSONObject("me");
        if (jsonMe == null) {
            present = false;
        } else {
            present = true;
            my_rank = jsonMe.getString("rank");
            my_count = jsonMe.getInt("count");
            my_bonus = jsonMe.getDouble("bonus");
            my_expect = jsonMe.getDouble("expect");
        }

        // Each top entry needs id, name, count and bonus, or the whole parse throws JSONException.
        JSONArray jsonTops = jsonData.getJSONArray("top");
        for (int i = 0; i < jsonTops.length(); ++i) {
            JSONObject jsonTop = jsonTops.getJSONObject(i);
            ShareRankEntry top = new ShareRankEntry(jsonTop.getString("id"), jsonTop.getString("name"), jsonTop.getInt("count"),
                    jsonTop.getDouble("bonus"));
            mTops.add(top);
        }
    }

    /**
     * For a user without an entry, returns the localized share_absent string instead of the null
     * my_rank.
     */
    public String getMyRankDesc() {
        if (!present) {
            return Misc.getStringAnyWhere(R.string.share_absent);
        } else {
            return my_rank;
        }
    }

    /**
     * Only ONGOING gets the hot background; every other status, including unknown values, gets the
     * disabled one.
     */
    public int getStatusBackgroundColor(Context context) {
        if (status == com.privirex.app.protocol.share.Status.ONGOING) {
            return Misc.getThemeResource(context, R.attr.solid_bg_hot);
        } else {
            return Misc.getThemeResource(context, R.attr.solid_bg_disable);
        }
    }

    public int size() {
        return mTops.size();
    }

    public ShareRankEntry get(int index) {
       return mTops.get(index);
    }

    /**
     * Uses share_domain if it is non-empty, otherwise the configured host. The domain is trimmed
     * and given a trailing slash, then a path chosen by status is appended.
     */
    public String getShareShowUrl() {
        String domain;
        if (Misc.isEmptyOrNull(share_domain)) {
            domain = Config.getInstance().getHost();
        } else {
            domain = share_domain.trim();
        }

        // Ensures exactly one separator before the path: for example, a.example becomes
        // a.example/, and a.example/ is kept as is.
        if (!domain.substring(domain.length() - 1).equals("/")) {
            domain += "/";
        }

        String bkuserid = Config.getInstance().getUserId();

        // finished shares link to the payout page, others to the news topic
        if (status == com.privirex.app.protocol.share.Status.FINISHED) {
            // For example, with id 12 and user 7: domain/news/share_pay_show/12/7. Without a user
            // id, the trailing /7 is dropped.
            return domain + "news/share_pay_show/" + id.trim() + (Misc.isEmptyOrNull(bkuserid) ? "" : "/" + bkuserid);
        } else {
            // For example, with news_id 5 and user 7: domain/news/topic/5?bkuserid=7. Without a
            // user id, no query is added.
            return domain + "news/topic/" + news_id.trim() + (Misc.isEmptyOrNull(bkuserid) ? "" : "?bkuserid=" + bkuserid);
        }
    }

    /**
     * A finished campaign shows the settled bonus, any other status the expected one. Both are 0.0
     * when present is false.
     */
    public double getMyBonus() {
        if (status == com.privirex.app.protocol.share.Status.FINISHED) {
            return my_bonus;
        } else {
            return my_expect;
        }
    }

    /**
     * The constructor always overwrites this with the required share_domain value, so this
     * initializer never survives construction.
     */
    public String share_domain = "http://api.sharehost.example";
    public String share_title = "";
    public String share_content = "";
    public String id;
    public String news_id;
    public String rule;
    public Date end_time;
    public String title;
    public double bonus;
    public int uv;
    public int status;

    public boolean present;
    public String my_rank;
    public int my_count;
    public double my_bonus;
    public double my_expect;

    private List<ShareRankEntry> mTops = new ArrayList<ShareRankEntry>();
}
