/*
 * Parses a batch statistics reply into Statistics rows, kept in the order the server sends them,
 * plus the optional new_news flag. getItemById finds one row by its trimmed id. isNewsRemoved
 * treats the last row as the oldest id the list covers and reports ids in that range that no
 * longer appear.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.Misc;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 {
	"result": "success",
	"data": {
	    "news": [
	        {
	            "id": "2107665",
	            "long_count": 69,
	            "short_count": 43,
	            "comment_count": 82
	        },
	        {
	            "id": "2107629",
	            "long_count": 53,
	            "short_count": 56,
	            "comment_count": 63
	        },
	        {
	            "id": "2107607",
	            "long_count": 98,
	            "short_count": 53,
	            "comment_count": 52
	        },
	        {
	            "id": "2107604",
	            "long_count": 51,
	            "short_count": 93,
	            "comment_count": 79
	        },
	        {
	            "id": "2107602",
	            "long_count": 41,
	            "short_count": 83,
	            "comment_count": 65
	        }
	    ]
	}
}
 */

public class StatisticsList
{
	public StatisticsList(String json) throws JSONException, ParseException
	{
		JSONObject jsonAll = new JSONObject(json);
		result = jsonAll.getString("result");
		JSONObject jsonData = jsonAll.getJSONObject("data");
		// new_news is optional and defaults to false, while data and news are required and throw
		// JSONException when missing.
		new_news = jsonData.optBoolean("new_news", false);
		JSONArray jsonNewsStatisticsList = jsonData.getJSONArray("news");
		for (int i = 0; i < jsonNewsStatisticsList.length(); i++)
		{
			JSONObject jsonOneNews = jsonNewsStatisticsList.getJSONObject(i);
			Statistics statistics = new Statistics();
			statistics.id = jsonOneNews.getString("id");
			statistics.long_count = jsonOneNews.getInt("long_count");
			statistics.short_count = jsonOneNews.getInt("short_count");
			statistics.comment_count = jsonOneNews.getInt("comment_count");
			mStatisticsList.add(statistics);
		}
	}
	
	public boolean isSuccess()
	{
		return !Misc.isEmptyOrNull(result) && result.trim().equalsIgnoreCase("success");
	}
	
	public Statistics getItemById(String id)
	{
		// Linear scan that returns null when no row matches; id must be non-null because it is
		// trimmed.
		for (Statistics statistics : mStatisticsList)
			if (statistics.id.equals(id.trim()))
				return statistics;
		return null;
	}
	
	public boolean isNewsRemoved(String id)
	{
		// With no rows there is nothing to compare against, so nothing counts as removed.
		if (mStatisticsList.size() <= 0)
			return false;
		int newsId = Integer.parseInt(id);
		// Relies on the newest-first order shown in the sample, and both ids must be decimal
		// integers or parseInt throws. Example: if the last row is 2107602, id 2107600 is older
		// and gives false, while id 2107610 is in range but absent and gives true.
		int oldestNewsIdInStatList = Integer.parseInt(mStatisticsList.get(mStatisticsList.size() - 1).id);
		if (newsId < oldestNewsIdInStatList)
			return false;
		for (Statistics stat : mStatisticsList)
			if (stat.id.equals(id.trim()))
				return false;
		return true;
	}
	
	// fields
	public String result;
	public boolean new_news;
	private List<Statistics> mStatisticsList = new ArrayList<Statistics>();
}
