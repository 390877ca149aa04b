/*
 * Parses the reply to a long/short vote into public counters: the topic's counts, long_or_short,
 * the comment count, and the optional totals under "sum". If result is not success, or data or sum
 * is absent, the matching fields stay 0.
 */
package com.privirex.app.protocol.news;

import org.json.JSONException;
import org.json.JSONObject;

/*
 {
	"result": "success",
	"data": {
	    "long_count": 1,
	    "short_count": 4,
	    "long_or_short": 0,
	    "comment_count": 2,
	    "sum": {
	        "long_count": 61,
	        "short_count": 45
	    }
	}
}
 */

public class LongShortCount
{
	/**
	 * These are possible long_or_short values; the shown code never reads them itself.
	 */
	public final static int INVALID = 0;
	public final static int LONG_COUNT = 1;
	public final static int SHORT_COUNT = 2;
	
	public LongShortCount(String json) throws JSONException, NullPointerException
	{
		JSONObject jsonLongShortCount = new JSONObject(json);
		// getString throws when result is missing, so result is non-null once construction
		// succeeds and isSuccess can call methods on it.
		result = jsonLongShortCount.getString("result");
		if (result.equalsIgnoreCase("success"))
		{
			JSONObject jsonData = jsonLongShortCount.optJSONObject("data");
			if (jsonData != null)
			{
				long_count = jsonData.getInt("long_count");
				short_count = jsonData.getInt("short_count");
				long_or_short = jsonData.getInt("long_or_short");
				comment_count = jsonData.getInt("comment_count");
				JSONObject jsonSum = jsonData.optJSONObject("sum");
				if (jsonSum != null)
				{
					total_long_count = jsonSum.getInt("long_count");
					total_short_count = jsonSum.getInt("short_count");
				}
			}
		}
	}
	
	public boolean isSuccess()
	{
		return result.equalsIgnoreCase("success");
	}
	
	// fields
	public String result;
    public int long_count;
    public int short_count;
    public int long_or_short;
    public int comment_count;
    public int total_long_count;
    public int total_short_count;
}
