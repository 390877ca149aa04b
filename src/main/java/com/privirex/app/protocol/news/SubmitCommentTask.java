/*
 * Posts a comment for a news item to news/m_add_comment/<newsId> as a form with comment_id and
 * comment fields, and parses the reply into CommentResult.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SubmitCommentTask extends SimpleHttpTask<String, Void, CommentResult> {
	
	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception
	{
		// execute must pass at least three params in this order: news id, comment id, comment
		// text; with fewer, the array access throws ArrayIndexOutOfBoundsException.
		String newsId = params[0];
		String commentId = params[1];
		String comment = params[2];
		HttpPost httpPost = new HttpPost(Config.getInstance().getHost() + "news/m_add_comment/" + newsId);
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("comment_id", commentId));
		postParams.add(new BasicNameValuePair("comment", comment));
		// Passing UTF-8 makes non-ASCII comment text percent-encoded as UTF-8 instead of the
		// entity's ISO-8859-1 default.
		httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
		return httpPost;
	}

	@Override
	protected CommentResult onParseResponse(String content, HttpUriRequest request) throws Exception {
		return new CommentResult(content);
	}
}
