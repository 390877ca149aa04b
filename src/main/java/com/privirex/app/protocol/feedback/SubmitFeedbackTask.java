/*
 * Posts user feedback text to feedback/m_add as a UTF-8 form with a single content field and
 * returns the reply as a Result.
 */
package com.privirex.app.protocol.feedback;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class SubmitFeedbackTask extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		// The feedback text comes first. An empty array fails at
		// params[0].
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request)
			throws Exception {
		return parseResponse(response, request);
	}
	
	protected HttpUriRequest buildRequest(String ... params) throws Exception {
		// The host comes from AppPreferences at request time, so the target follows the currently
		// configured main host.
		String url = AppPreferences.getInstance().getMainHost() + "feedback/m_add";
	
		HttpPost post = new HttpPost(url);
		List<NameValuePair> pairs1 = new ArrayList<NameValuePair>();
		// Only the first string is sent; any further arguments are ignored.
		pairs1.add(new BasicNameValuePair("content", params[0]));
		
		post.setEntity(new UrlEncodedFormEntity(pairs1, "UTF-8"));

		return post;
	}

	protected Result parseResponse(String response, HttpUriRequest request) throws Exception {
		return new Result(response);
	}
	
}
