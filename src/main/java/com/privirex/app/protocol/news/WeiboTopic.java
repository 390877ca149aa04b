/*
 * Parses one weibo topic entry: the id, the nested content through WeiboContent, the publish time
 * turned into a Date by Misc.privirexStringToDate, and the type, name, url and avatar links. Every
 * key is required, so any missing key throws JSONException.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.Misc;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
{
    "id": "213492",
    "content": {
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
            "pic": []
        }
    },
    "publish_time": "2016/06/23 07:42:15",
    "type": 1,
    "name": "...",
    "avatar_url": "...",
    "url": "...",
    "avatar_small_url": "..."
}
 */

public class WeiboTopic
{
	public WeiboTopic(String json) throws JSONException
	{
		JSONObject jsonTopic = new JSONObject(json);
		id = jsonTopic.getString("id");
		// content is read back as text and parsed again by WeiboContent, so a content error aborts
		// this whole topic.
		content = new WeiboContent(jsonTopic.getString("content"));
		// The sample shows the expected form, "2016/06/23 07:42:15".
		publish_time = Misc.privirexStringToDate(jsonTopic.getString("publish_time"));
		type = jsonTopic.getInt("type");
		name = jsonTopic.getString("name");
		avatar_url = jsonTopic.getString("avatar_url");
		url = jsonTopic.getString("url");
		avatar_small_url = jsonTopic.getString("avatar_small_url");
	}
	
	// fields
	public String id;
	public WeiboContent content;
	public Date publish_time;
	public int type;
	public String name;
	public String avatar_url;
	public String url;
	public String avatar_small_url;
}
