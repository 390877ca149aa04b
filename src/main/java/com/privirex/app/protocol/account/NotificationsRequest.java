/*
 * Sends a parameterless GET to the notifications endpoint and parses the reply into a
 * NotificationList. The parse throws JSONException if any item lacks a field.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class NotificationsRequest extends ApiRequestTask{
	
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, Void[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
		return parseResult(response, request);
	}

	protected HttpUriRequest buildRequest(Void...params) throws Exception{
		String location = AppPreferences.getInstance().getMainHost();
		location += "account/m_notifications";
		
		HttpGet httpGet = new HttpGet(location);
		return httpGet;
	}
	
	protected NotificationList parseResult(String response, HttpUriRequest request) throws Exception {
		return new NotificationList(response);
	}

	
}
