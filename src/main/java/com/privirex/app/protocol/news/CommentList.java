/*
 * Parses a comment-list reply: it keeps the "result" string and turns each entry of data.comments
 * into a Comment, in reply order.
 */
package com.privirex.app.protocol.news;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentList {
	public String result;
	private List<Comment> comments = new ArrayList<Comment>();
	public CommentList(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		result = obj.getString("result");
		// A missing data object throws JSONException, while a missing or empty comments array
		// leaves the list empty.
		JSONArray commentsArray = obj.getJSONObject("data").optJSONArray("comments");
		if (commentsArray != null && commentsArray.length() > 0) {
			for (int i = 0; i < commentsArray.length(); i++) {
				comments.add(new Comment(commentsArray.getString(i)));
			}
		}
	}
	
	public Iterator iterator() {
		return comments.iterator();
	}
}
