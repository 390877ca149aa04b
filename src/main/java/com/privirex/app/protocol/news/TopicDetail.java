/*
 * Builds a topic detail from the data object of a response and turns it into a share link. Most
 * fields use required getters, while share_pay, ad, rule, author and tip are optional and keep
 * their defaults when absent. getTopicUrl joins a share root, the topic id and the current user
 * id, and getTipNames joins the names of the tip users.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicDetail {
    public String topicId;							// 专题ID
    public String title;							// 专题标题
    public String content;							// 专题内容
    public Date publishTime;						// 发布时间
    public int longCount;							// 看多人数
    public int shortCount;							// 看空人数
    public int longOrShort;							// 本人是否已看涨或看跌
    public String sourceLink;						// 资料来源链接
    public String sourceLinkTitle;					// 资料来源描述
    public String sourceSourceLink;					// 本文原文链接
    public String sourceSourceLinkTitle;			// 本文原文链接描述
    public int commentCount;						// 评论数
    public AdImage ad;
    public String rule;
    /**
     * This default is replaced on every successful construction, because share_domain is read with
     * a required getter.
     */
    public String shareDomain = "http://api.pricewatch.example";
    public boolean sharePay = false;
    public PaymentMethod2 author;
    public InvitedUsers tip;


    public TopicDetail(String jsonStr) throws JSONException {
        JSONObject topicJsonObj = new JSONObject(jsonStr).getJSONObject("data");

        topicId = topicJsonObj.getString("id");
        title = topicJsonObj.getString("title");
        content = topicJsonObj.getString("content");
        publishTime = FormatHelper.parseChinaDateTime(topicJsonObj.getString("publish_time"));
        longCount = topicJsonObj.getInt("long_count");
        shortCount = topicJsonObj.getInt("short_count");
        longOrShort = topicJsonObj.getInt("long_or_short");
        sourceLinkTitle = topicJsonObj.getString("source_link_title");
        sourceLink = topicJsonObj.getString("source_link");
        sourceSourceLinkTitle = topicJsonObj.getString("source_source_link_title");
        sourceSourceLink = topicJsonObj.getString("source_source_link");
        commentCount = topicJsonObj.getInt("comment_count");
        sharePay = topicJsonObj.optBoolean("share_pay", false);

        // When ad is present, both img and link must be present too, or getString throws.
        JSONObject adJson = topicJsonObj.optJSONObject("ad");
        if (adJson != null) {
            ad = new AdImage();
            ad.src = adJson.getString("img");
            ad.link = adJson.getString("link");
        }

        // The null fallback leaves rule null when the key is absent.
        rule = topicJsonObj.optString("rule", null);

        shareDomain = topicJsonObj.getString("share_domain");

        JSONObject authorJson = topicJsonObj.optJSONObject("author");
        if (authorJson != null) {
            author = new PaymentMethod2(authorJson);
        }
        JSONObject tipJson = topicJsonObj.optJSONObject("tip");
        if (tipJson != null) {
            tip = new InvitedUsers(tipJson);
        }
    }

    public String getTopicUrl() {
        String shareRoot;
        // A blank share domain falls back to the main host from AppPreferences.
        if (AppUtils.isBlank(shareDomain)) {
            shareRoot = AppPreferences.getInstance().getMainHost();
        } else {
            shareRoot = shareDomain.trim();
        }

        // A slash is added only when the root lacks one: root H becomes H/, and H/ stays as it is.
        // This way the path joins with exactly one slash.
        if (!(shareRoot.substring(shareRoot.length() - 1).equals("/"))) {
            shareRoot += "/";
        }

        String qs = "";

        String bkuserid = AppPreferences.getInstance().getUserId();
        // With user id 7 and topic id " 42 ", the result is root + news/topic/42?bkuserid=7.
        // Without a user id, the query string is left off.
        if (!AppUtils.isBlank(bkuserid)) {
            qs = "?bkuserid=" + bkuserid;
        }

        return shareRoot + "news/topic/" + topicId.trim() + qs;
    }

    public boolean hasAuthor() {
        return author != null;
    }

    public String getTipNames(int type) {
        String str = "";
        // Names are joined with commas and no spaces, as in A,B,C. With no tip or no users, the
        // result is the empty string.
        if (tip != null && tip.getUserCount() > 0) {
            str = tip.getUser(0).name;
            for (int i = 1; i < tip.getUserCount(); i++) {
                str += "," + tip.getUser(i).name;
            }
        }

        return str;
    }
}
