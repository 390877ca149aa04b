/*
 * Logs in through account/m_login_v2 by POSTing the email, the MD5 of the password from Misc.md5,
 * the device UUID and platform "Android" as UTF-8 form fields. The reply is parsed into an
 * AccountInfo.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.Config;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class SecurityLoginTask extends SimpleHttpTask<String, Void, AccountInfo> {

	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception {
		String requestUrl = Config.getInstance().getHost() + "account/m_login_v2";
		String email = params[0];
		// Only the hashed form of params[1] is sent. params must hold the email then the password.
		String password = Misc.md5(params[1]);
		HttpPost request = new HttpPost(requestUrl);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("email", email));
		pairs.add(new BasicNameValuePair("password", password));
		pairs.add(new BasicNameValuePair("device[uuid]", Misc.getCordovaDeviceUuid()));
		pairs.add(new BasicNameValuePair("device[platform]", "Android"));
		request.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		return request;
	}

	@Override
	protected AccountInfo onParseResponse(String response, HttpUriRequest request)
			throws Exception {
		return new AccountInfo(response);
	}
}
