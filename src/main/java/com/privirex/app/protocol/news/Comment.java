/*
 * Models one comment, built either from a JSON object string or from a successful AddCommentResult
 * plus the text and thread root the caller already holds. Replies nest because the JSON
 * constructor recurses into each element of "subcomments". A thread of any depth therefore becomes
 * a tree of Comment objects.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.FormatHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Comment {
	public String id;
	public String newsId, commentId;
	public String userId, userName, avatar;
	public String topCommentId;
	public String parentUserId, parentUserName;
	public String content;
	public Date publishTime;
	public double price, priceUsd;
	public List<Comment> subcomments;
	
	public Comment(){};
	
	public Comment(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		id = obj.getString("id").trim();
		newsId = obj.getString("news_id").trim();
		commentId = obj.getString("comment_id").trim();
		userId = obj.getString("user_id").trim();
		content = obj.getString("content").trim();
		publishTime = FormatHelper.parseChinaDateTime(obj.getString("publish_time"));
		price = obj.getDouble("price");
		priceUsd = obj.getDouble("price_usd");
		userName = obj.getString("name").trim();
		// Unlike in AddCommentResult, the thread root and parent user keys are required here; a
		// missing one throws JSONException.
		topCommentId = obj.getString("top_comment_id").trim();
		parentUserName = obj.getString("parent_user_name").trim();
		parentUserId = obj.getString("parent_user_id").trim();
		avatar = obj.optString("avatar", "").trim();
		
		JSONArray subcommentsArray = obj.optJSONArray("subcomments");
		// subcomments stays null, not empty, when the key is missing or the array has no elements,
		// so readers must null-check it.
		if (subcommentsArray != null && subcommentsArray.length() > 0) {
			subcomments = new ArrayList<Comment>();
			for (int i = 0; i < subcommentsArray.length(); i++) {
				// Each element is read as a string and parsed again, so nested replies go through
				// this same constructor.
				Comment c = new Comment(subcommentsArray.getString(i));
				subcomments.add(c);
			}
		}
	}
	
	// init with response data
	public static Comment fromAddResult(AddCommentResult result, String content, String topCommentId) {
		// The add reply carries no content or thread root, so the caller's values fill those two
		// fields; subcomments is left null.
		Comment c = new Comment();
		c.id = result.id;
		c.newsId = result.newsId;
		c.commentId = result.commentId;
		c.userId = result.userId;
		c.content = content;
		c.publishTime = result.publishTime;
		c.price = result.price;
		c.priceUsd = result.priceUsd;
		c.userName = result.userName;
		c.topCommentId = topCommentId;
		c.parentUserName = result.parentUserName;
		c.parentUserId = result.parentUserId;
		c.avatar = result.avatar;
		return c;
	}

}
