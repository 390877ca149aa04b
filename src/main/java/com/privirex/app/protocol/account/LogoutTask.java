/*
 * Logs out with a GET to account/m_logout, ignoring any params. The reply is parsed as an
 * AccountInfo so isSuccess reports whether logout worked.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class LogoutTask extends SimpleHttpTask<String, Void, AccountInfo> {

	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception {
		String requestUrl = Config.getInstance().getHost() + "account/m_logout";
		HttpGet request = new HttpGet(requestUrl);
		return request;
	}

	@Override
	protected AccountInfo onParseResponse(String response, HttpUriRequest request) throws Exception {
		return new AccountInfo(response);
	}
}
