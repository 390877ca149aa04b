/*
 * Sends a GET to the notification-check endpoint, with no parameters and no body, and parses the
 * reply as a SimpleResult. The reply's "result" string and boolean "data" flag are what callers
 * read.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class CheckNotificationRequest extends ApiRequestTask{
	
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		// params are ignored.
		return buildRequest(typed(params, Void[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
		return parseResult(response, request);
	}

	protected HttpUriRequest buildRequest(Void...params) throws Exception{
		String location = AppPreferences.getInstance().getMainHost();
		location += "account/m_check_notification";
		
		HttpGet httpGet = new HttpGet(location);
		return httpGet;
	}
	
	protected SimpleResult parseResult(String response, HttpUriRequest request) throws Exception {
		return new SimpleResult(response);
	}

	
}
