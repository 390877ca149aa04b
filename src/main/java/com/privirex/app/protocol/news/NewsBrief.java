/*
 * Parses a news brief reply: vote totals, oldest id, top text, hot and share tags, news items and
 * an optional ad block. The static mergeNews and filterOlderNews work on raw JSON strings instead.
 * They let a cached brief grow by putting a fresh reply's news ahead of the still-current news
 * from the previous reply.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsBrief {
	public final int longCount;
	public final int shortCount;
	public final int oldestId;
	public final String top;
	public final int adPeriod; // -1 : no ad
	
	private List<Ad> ads = new ArrayList<Ad>();
	private List<NewsItem> news = new ArrayList<NewsItem>();
	private List<String> hotTags = new ArrayList<String>();
	private List<String> shareTags = new ArrayList<String>();
	public final List<String> getHotTags() {
		return hotTags;
	}
	public final List<String> getShareTags() {
		return shareTags;
	}
	public NewsBrief(String source) throws JSONException, ParseException {
		JSONObject root = new JSONObject(source);
		JSONObject data = root.getJSONObject("data");
		// These totals come from data.sum and are separate from the per-item counts read in
		// parseNews.
		longCount = data.getJSONObject("sum").getInt("long_count");
		shortCount = data.getJSONObject("sum").getInt("short_count");
		oldestId = data.getInt("oldest_id");
		top = data.optString("top", "");
		// hot, share and news are required arrays, so a missing one throws JSONException; a
		// missing top becomes "".
		JSONArray hotArray = data.getJSONArray("hot");
		for (int i = 0; i < hotArray.length(); i++) {
			hotTags.add(hotArray.getString(i));
		}
		JSONArray shareArray = data.getJSONArray("share");
		for (int i = 0; i < shareArray.length(); i++) {
			shareTags.add(shareArray.getString(i));
		}
		JSONArray newsArray = data.getJSONArray("news");
		for (int i = 0; i < newsArray.length(); i++) {
			news.add(parseNews(newsArray.getJSONObject(i)));
		}
		JSONObject adObject = data.optJSONObject("ad");
		if (adObject != null) {
			JSONArray adImage = adObject.getJSONArray("images");
			for (int i = 0; i < adImage.length(); i++) {
				JSONObject ad = adImage.getJSONObject(i);
				ads.add(new Ad(ad.getString("src"), ad.getString("link")));
			}
			// With an ad block, both images and config.period are required. Without one, adPeriod
			// is -1 and ads stays empty, so getAdCount returns 0.
			adPeriod = adObject.getJSONObject("config").getInt("period");
		} else {
			adPeriod = -1;
		}
	}
	
	private NewsItem parseNews(JSONObject item) throws JSONException, ParseException {
		NewsItem newsItem = new NewsItem();
		newsItem.id = item.getString("id");
		newsItem.title = item.getString("title");
		newsItem.publishTime = FormatHelper.parseChinaDateTime(item.getString("publish_time"));
		newsItem.longCount = item.getInt("long_count");
		newsItem.shortCount = item.getInt("short_count");
		newsItem.commentCount = item.getInt("comment_count");
		newsItem.sourceLinkTitle = item.optString("source_link_title", "");
		newsItem.sourceSourceLinkTitle = item.optString("source_source_link_title", "");
		newsItem.image = item.optString("image", "");
		newsItem.pv = item.optString("pv", "");
		newsItem.thumb = item.optString("thumb", "");
		return newsItem;
	}
	
	/**
	 * Returns the id of the first item in reply order, or null when there is none; NewsBriefTask
	 * stores it and sends it back as before_id.
	 */
	public String getFirstNewsId() {
		if (news.size() <= 0) {
			return null;
		}
		return news.get(0).id;
	}
	
	public int getNewsCount() {
		return news.size();
	}
	
	public NewsItem getNews(int index) {
		return news.get(index);
	}
	
	/**
	 * Keeps this reply's root, with its totals, tags and ads. Its news array becomes this reply's
	 * items followed by the previous items whose id is at least this reply's oldest_id. Example:
	 * with oldest_id 50 and previous ids 55 and 49, the result is the new items, then 55. Any
	 * parse error prints the trace and returns null.
	 */
	public static String mergeNews(String thisSource, String prevSource) {
		try {
			JSONObject thisRoot = new JSONObject(thisSource);
			JSONObject prevRoot = new JSONObject(prevSource);
			JSONArray thisNewsArray = thisRoot.getJSONObject("data").getJSONArray("news");
			JSONArray prevNewsArray = filterOlderNews(prevRoot.getJSONObject("data").getJSONArray("news"), 
					thisRoot.getJSONObject("data").getInt("oldest_id"));
			thisRoot.getJSONObject("data").put("news", AppUtils.concatJsonArrays(new JSONArray[]{thisNewsArray, prevNewsArray}));
			return thisRoot.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
	}
	
	private static JSONArray filterOlderNews(JSONArray sourceArray, int oldestId) {
		try {
			// An empty array is returned as it is. If the loop fails partway, the unfiltered input
			// comes back, because sourceArray is only replaced after the loop.
			if (!sourceArray.toString().equals("[]")) {
				JSONArray newArray = new JSONArray();
				for (int i = 0; i < sourceArray.length(); i++) {	
					Object obj = sourceArray.get(i);
					if (sourceArray.getJSONObject(i).getInt("id") >= oldestId) {
						newArray.put(obj);
					}
				}
				sourceArray = newArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sourceArray;
	}
	
	public int getAdCount() {
		return ads.size();
	}
	
	public Ad getAd(int index) {
		return ads.get(index);
	}
	
	public static class Ad {
		public String src;
		public String link;
		public Ad(String src, String link) {
			this.src = src;
			this.link = link;
		}
	}
}
