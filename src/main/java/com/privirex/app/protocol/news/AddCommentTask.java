/*
 * Posts a new comment as a form-encoded request and parses the reply into an AddCommentResult.
 * Both overrides cast the task parameters to a String array or pass the body straight on. They
 * delegate to protected methods, so subclasses can change the request or the parsing alone.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class AddCommentTask extends ApiRequestTask {
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}
	
	@Override
	protected Object onParseResponse(String source, HttpUriRequest request)
			throws Exception {
		return parseResult(source, request);
	}
	
	
	/**
	 * Expects three parameters in order: the news id, which is appended to the URL path; the
	 * comment id, sent as comment_id; and the text, sent as comment. Fewer than three throws
	 * ArrayIndexOutOfBoundsException. The form body is UTF-8 encoded.
	 */
	protected HttpUriRequest buildRequest(String ...params) throws Exception {
		String newsId  = params[0];
		String commentId = params[1];
		String content = params[2];
		HttpPost post = new HttpPost(AppPreferences.getInstance().getMainHost() + "news/m_add_comment/" + newsId);
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("comment_id", commentId));
		postParams.add(new BasicNameValuePair("comment", content));
		post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
		return post;
	}
	
	protected AddCommentResult parseResult(String source, HttpUriRequest request) throws Exception {
		return new AddCommentResult(source);
	}
}
