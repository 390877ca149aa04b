/*
 * Fetches one topic with a GET to news/m_topic/<first parameter> and parses the body into a
 * TopicDetail.
 */
package com.privirex.app.protocol.news;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class TopicTask extends ApiRequestTask {
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}
	
	@Override
	protected Object onParseResponse(String source, HttpUriRequest request)
			throws Exception {
		return parseTopic(source, request);
	}
	
	
	protected HttpUriRequest buildRequest(String ...params) throws Exception {
		// Only params[0] is read and appended to the path as given; an empty parameter array
		// throws ArrayIndexOutOfBoundsException.
		return new HttpGet(AppPreferences.getInstance().getMainHost() + "news/m_topic/" + params[0]);
	}
	
	protected TopicDetail parseTopic(String source, HttpUriRequest request) throws Exception {
		return new TopicDetail(source);
	}
}
