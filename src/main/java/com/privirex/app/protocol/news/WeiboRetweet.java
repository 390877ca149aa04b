/*
 * Parses a retweet object: text, url and name are required, and the pictures go through WeiboPics.
 */
package com.privirex.app.protocol.news;

import org.json.JSONException;
import org.json.JSONObject;

/*
 {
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
 */

public class WeiboRetweet
{
	public WeiboRetweet(String json) throws JSONException
	{
		JSONObject jsonRetweet = new JSONObject(json);
		text = jsonRetweet.getString("text");
		url = jsonRetweet.getString("url");
		name = jsonRetweet.getString("name");
		// A missing pic key throws, while an empty array gives zero pictures.
		pic = new WeiboPics(jsonRetweet.getString("pic"));
	}
	// fields
	public String text;
	public String url;
	public String name;
	public WeiboPics pic;
}
