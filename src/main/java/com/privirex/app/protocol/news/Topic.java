/*
 * Parses one full news topic reply. The text, counters, source links and publish time are
 * required; the ad image, rule, share_domain and share_pay are optional. getTopicShareUrl builds a
 * share link from share_domain, or from the configured host when it is blank, followed by the
 * topic id and a bkuserid parameter when a user id is configured.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.Config;
import com.privirex.app.util.Misc;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
 {
	"result": "success",
	"data": {
	    "id": "228154",
	    "title": "...",
	    "content": "...",
	    "publish_time": "2016/05/20 04:24:38",
	    "long_count": 316,
	    "short_count": 327,
	    "long_or_short": 0,
	    "source_link_title": "...",
	    "source_link": "...",
	    "source_source_link_title": "...",
	    "source_source_link": "...",
	    "comment_count": 196,
	    "ad": {
	        "img": "...",
	        "link": "..."
	    }
	}
}
 */

public class Topic
{
	public Topic(String json) throws JSONException
	{
		JSONObject jsonTopic = new JSONObject(json);
		// The top-level result is not checked, and a reply without data throws JSONException.
		JSONObject jsonData = jsonTopic.getJSONObject("data");
		id = jsonData.getString("id");
		title = jsonData.getString("title");
		content = jsonData.getString("content");
		publish_time = Misc.privirexStringToDate(jsonData.getString("publish_time"));
		long_count = jsonData.getInt("long_count");
		short_count = jsonData.getInt("short_count");
		long_or_short = jsonData.getInt("long_or_short");
		source_link_title = jsonData.getString("source_link_title");
		source_link = jsonData.getString("source_link");
		source_source_link_title = jsonData.getString("source_source_link_title");
		source_source_link = jsonData.getString("source_source_link");
		comment_count = jsonData.getInt("comment_count");
		share_pay = jsonData.optBoolean("share_pay", false);
		JSONObject jsonAd = jsonData.optJSONObject("ad");
		if (jsonAd != null)
		{
			// ad stays null when the reply has no ad object, but an ad object missing img or link
			// throws.
			ad = new AdImage();
			ad.src = jsonAd.getString("img");
			ad.link = jsonAd.getString("link");
		}
		// rule is null when the key is absent.
		rule = jsonData.optString("rule", null);
		// share_domain is optional, so the field's default survives when the key is absent.
		share_domain = jsonData.optString("share_domain", share_domain);
	}
	
	public String getTopicShareUrl()
	{
		String domain;
		// Example: a domain D with no trailing slash gives D/news/topic/228154, plus
		// ?bkuserid=<id> when a user id is set.
		if (Misc.isEmptyOrNull(share_domain))
			domain = Config.getInstance().getHost();
		else
			domain = share_domain.trim();
		// substring(length - 1) throws on an empty domain, so the configured host must be
		// non-empty whenever share_domain is blank.
		if (!domain.substring(domain.length() - 1).equals("/"))
			domain = domain + "/";
		String userId = Config.getInstance().getUserId();
		return domain + "news/topic/" + id.trim() 
			+ (Misc.isEmptyOrNull(userId) ? "" : ("?bkuserid=" + userId));
	}
	
	// fields
	public String id;
	public String title;
	public String content;
	public Date publish_time;
	public int long_count;
	public int short_count;
	public int long_or_short;
	public String source_link_title;
	public String source_link;
	public String source_source_link_title;
	public String source_source_link;
	public int comment_count;
	public AdImage ad;
	public String rule;
	/**
	 * Used as the share domain when the reply carries no share_domain.
	 */
	public String share_domain = "http://api.sharehost.example";
	public boolean share_pay = false;
}
