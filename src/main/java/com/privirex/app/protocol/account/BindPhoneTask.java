/*
 * Binds a phone number by POSTing the code, area and phone as UTF-8 form fields to
 * account/m_bind_phone on the configured host, and parses the reply into a Result.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.Config;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.SimpleHttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class BindPhoneTask extends SimpleHttpTask<String, Void, Result> {

	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception {
		String requestUrl = Config.getInstance().getHost() + "account/m_bind_phone";
		// params must hold the code, area and phone in that order. Fewer than three values throws
		// ArrayIndexOutOfBoundsException.
		String code = params[0];
		// The area is prefixed with "00", so an area of "86" is sent as "0086".
		String area = "00" + params[1];
		String phone = params[2];
		HttpPost request = new HttpPost(requestUrl);

		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("code", code));
		pairs.add(new BasicNameValuePair("area", area));
		pairs.add(new BasicNameValuePair("phone", phone));
		request.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
		return request;
	}

	@Override
	protected Result onParseResponse(String response, HttpUriRequest request)
			throws Exception {
		return new Result(response);
	}

}
