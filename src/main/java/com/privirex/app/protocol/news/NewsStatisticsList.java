/*
 * Parses a statistics reply into one NewsStats entry per element of data.news, keeping the result
 * string and the optional new_news flag, which is false when absent.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.AppUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parse responses for news statistics
 */
public class NewsStatisticsList {
	
	public String result;
	public boolean hasNewNews;
	public boolean isSuccess() {
		return !AppUtils.isBlank(result) && result.trim().equalsIgnoreCase("success");
	}
	private List<NewsStats> items = new ArrayList<NewsStats>();
	public NewsStatisticsList(String json) throws JSONException, ParseException {
		JSONObject obj = new JSONObject(json);
		result = obj.getString("result");
		JSONObject data = obj.getJSONObject("data");
		hasNewNews = data.optBoolean("new_news", false);
		JSONArray array = data.getJSONArray("news");
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			NewsStats stats = new NewsStats();
			stats.id = o.getString("id");
			stats.longCount = o.getInt("long_count");
			stats.shortCount = o.getInt("short_count");
			stats.commentCount = o.getInt("comment_count");
			stats.pv = o.getInt("pv");
			items.add(stats);
		}
	}
	
	/**
	 * Linear search that compares each stored id with the trimmed argument; stored ids are not
	 * trimmed. Returns null when nothing matches.
	 */
	public NewsStats findById(String id) {
		Iterator<NewsStats> iterator = items.iterator();
		while (iterator.hasNext()) {
			NewsStats stats = iterator.next();
			if (stats.id.equals(id.trim())) {
				return stats;
			}
		}
		return null;
	}
	
	/**
	 * True only when the id is numerically at least the last entry's id and is not already listed.
	 * Example: with entries 60 and 55, newsId 58 gives true, while 55 and 40 give false. A
	 * non-numeric id throws NumberFormatException.
	 */
	public boolean isNewer(String newsId) {
		if (items.size() <= 0) return false;
		int newId = Integer.parseInt(newsId);
		int oldestId =  Integer.parseInt(items.get(items.size() - 1).id); 
		if (newId >= oldestId) {
			for (NewsStats ns : items) {
				if (ns.id.equals(newsId.trim())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}
}
