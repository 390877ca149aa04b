/*
 * Parses the server's JSON reply to posting a comment. The top-level "result" string picks the
 * branch. Anything other than "success" is kept, with HTML stripped, as the error message.
 * Otherwise the comment's fields are read from data.comment and trimmed; the parent user and
 * avatar are optional. A missing "result" or required comment key throws JSONException.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentResult {
	public String result;
	public String errorMessage;
	
	public String id;
	public String newsId, commentId;
	public String userId, userName, avatar;
	public String parentUserId, parentUserName; // optional
	public Date publishTime;
	public double price, priceUsd;
	
	public AddCommentResult(String json) throws JSONException {
		JSONObject resultJson = new JSONObject(json);
		result = resultJson.getString("result");
		if (!isSuccess()) {
			errorMessage = AppUtils.stripHtml(result);
		} else {
			JSONObject comment = resultJson.getJSONObject("data").getJSONObject("comment");
			id = comment.getString("id").trim();
			newsId = comment.getString("news_id").trim();
			commentId = comment.getString("comment_id").trim();
			userId = comment.getString("user_id").trim();
			publishTime = FormatHelper.parseChinaDateTime(comment.getString("publish_time"));
			price = comment.getDouble("price");
			priceUsd = comment.getDouble("price_usd");
			userName = comment.getString("name").trim();
			// Optional keys fall back to "", so on success these three fields are never null.
			parentUserName = comment.optString("parent_user_name", "").trim();
			parentUserId = comment.optString("parent_user_id", "").trim();
			avatar = comment.optString("avatar", "").trim();
		}
	}

	
	/**
	 * The check is case-insensitive and ignores surrounding whitespace, so " Success " passes; a
	 * blank result counts as failure.
	 */
	public boolean isSuccess() {
		return !AppUtils.isBlank(result) && result.trim().equalsIgnoreCase("success");
	}
}
