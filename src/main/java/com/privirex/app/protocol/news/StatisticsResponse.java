/*
 * Parses the reply to a long or short request. Counts are read only when result is "success" and a
 * data object is present; otherwise they keep their default of 0. The sum totals likewise stay 0
 * when data.sum is absent.
 */
package com.privirex.app.protocol.news;

import org.json.JSONException;
import org.json.JSONObject;

public class StatisticsResponse {
	public static final int TYPE_NONE = 0;
	public static final int TYPE_LONG = 1;
	public static final int TYPE_SHORT = 2;
	
	public String result;
	public int longCount, shortCount;
	public int longOrShort;
	public int commentCount;
	public int sumLongCount, sumShortCount;
	
	public boolean isSuccess() {
		return result.equalsIgnoreCase("success");
	}

	public StatisticsResponse(String json) throws JSONException, NullPointerException {
		JSONObject obj = new JSONObject(json);
		result = obj.getString("result");
		// Case-insensitive match without trimming, the same test isSuccess applies.
		if (result.equalsIgnoreCase("success")) {
			JSONObject data = obj.optJSONObject("data");
			if (data != null) {
				longCount = data.getInt("long_count");
				shortCount = data.getInt("short_count");
				longOrShort = data.getInt("long_or_short");
				commentCount = data.getInt("comment_count");
				JSONObject sum = data.optJSONObject("sum");
				if (sum != null) {
					sumLongCount = sum.getInt("long_count");
					sumShortCount = sum.getInt("short_count");
				}
			}
		}
	}
}
