/*
 * Fetches the comments of one news item with a GET to news/m_get_comment/<id> and parses the body
 * into a CommentList.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class CommentsTask extends ApiRequestTask {
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}
	
	@Override
	protected Object onParseResponse(String source, HttpUriRequest request)
			throws Exception {
		return parseComments(source, request);
	}
	
	
	protected HttpUriRequest buildRequest(String ...params) throws Exception {
		// Only the first parameter, the news id, is read; it is appended to the path as given,
		// untrimmed.
		String newsId = params[0];
		return new HttpGet(AppPreferences.getInstance().getMainHost() + "news/m_get_comment/" + newsId);
	}
	
	protected CommentList parseComments(String source, HttpUriRequest request) throws Exception {
		return new CommentList(source);
	}
}
