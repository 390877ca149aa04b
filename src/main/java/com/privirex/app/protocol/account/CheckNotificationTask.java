/*
 * Sends a GET to account/m_check_notification on the configured host and parses the reply into a
 * ResultWithData. Its data flag holds the boolean answer from the server, which is false when
 * absent.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class CheckNotificationTask extends SimpleHttpTask<Void, Void, ResultWithData> {

	@Override
	protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
		String requestUrl = Config.getInstance().getHost() + "account/m_check_notification";
		HttpGet request = new HttpGet(requestUrl);
		return request;
	}

	@Override
	protected ResultWithData onParseResponse(String response,
			HttpUriRequest request) throws Exception {
		return new ResultWithData(response);
	}
}
