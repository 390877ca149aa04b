/*
 * Builds and parses the login call. onMakeRequest casts the task parameters to strings and hands
 * them to buildLoginRequest, which posts a UTF-8 form to the main host's account/m_login_v2 path.
 * onParseResponse wraps the reply text in an AccountInfo. The email is sent as given and the
 * password only as its MD5 digest, together with the Android id and a fixed "Android" platform
 * tag.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.privirex.common.model.AccountInfo;
import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class LoginRequest2 extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildLoginRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest req) throws Exception {
		return parseLoginResponse(response, req);
	}
	
	/**
	 * Expects at least two strings, the email and then the plain password; fewer throws
	 * ArrayIndexOutOfBoundsException before any request is made.
	 */
	protected HttpUriRequest buildLoginRequest(String... params) throws Exception{
		String url = UserManager.getInstance().getMainHost() + "account/m_login_v2";
		String email = params[0];
		// Only this digest goes into the form, never the plain password.
		String password = AppUtils.md5(params[1]);
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("email", email));
		nameValuePairs.add(new BasicNameValuePair("password", password));
		// Bracketed keys such as "device[uuid]" are literal form field names and are URL-encoded
		// like any other key.
		nameValuePairs.add(new BasicNameValuePair("device[uuid]", AppUtils.getAndroidId()));
		nameValuePairs.add(new BasicNameValuePair("device[platform]", "Android"));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
	
	protected AccountInfo parseLoginResponse(String response, HttpUriRequest req) throws Exception{
		AccountInfo ai = new AccountInfo(response);
		return ai;
	}
}
