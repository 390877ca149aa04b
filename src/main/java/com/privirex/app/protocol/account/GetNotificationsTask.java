/*
 * Fetches notifications with a GET to account/m_notifications. A reply missing any required
 * notification field fails to parse as a whole, because the Notifications constructor throws
 * JSONException.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetNotificationsTask extends SimpleHttpTask<Void, Void, Notifications> {

	@Override
	protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
		String requestUrl = Config.getInstance().getHost() + "account/m_notifications";
		HttpGet request = new HttpGet(requestUrl);
		return request;
	}

	@Override
	protected Notifications onParseResponse(String response, HttpUriRequest request) throws Exception {
		return new Notifications(response);
	}
}
