/*
 * Fetches the user profile with a GET to account/m_profile and parses the reply into a Profile.
 * That parse fails if the reply has no data object.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetProfileTask extends SimpleHttpTask<Void, Void, Profile> {

	@Override
	protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
		String requestUrl = Config.getInstance().getHost() + "account/m_profile";
		HttpGet request = new HttpGet(requestUrl);
		return request;
	}

	@Override
	protected Profile onParseResponse(String response, HttpUriRequest request)
			throws Exception {
		return new Profile(response);
	}
}
