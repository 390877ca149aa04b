/*
 * Parses the content object of a weibo topic: the required text, the pic list through WeiboPics,
 * and an optional retweet.
 */
package com.privirex.app.protocol.news;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
	"text": "...",
	"pic": [
	    {
	        "thumbnail_pic": "...",
	        "big_pic": "..."
	    }
	],
	"retweet": {
	    "text": "...",
	    "url": "...",
	    "name": "...",
	    "pic": [
	        {
	            "thumbnail_pic": "...",
	            "big_pic": "..."
	        }
	    ]
	}
}
 */

public class WeiboContent
{
	public WeiboContent(String json) throws JSONException
	{
		JSONObject jsonContent = new JSONObject(json);
		text = jsonContent.getString("text");
		// pic is read as text and passed to WeiboPics, which gives an empty list for empty or
		// "null" text; a missing pic key throws.
		pic = new WeiboPics(jsonContent.getString("pic"));
		// The null fallback leaves retweet null when the key is absent.
		String strRetweet = jsonContent.optString("retweet", null);
		if (strRetweet != null)
			retweet = new WeiboRetweet(strRetweet);
	}
	// fields
	public String text;
	public WeiboPics pic;
	public WeiboRetweet retweet;
}
