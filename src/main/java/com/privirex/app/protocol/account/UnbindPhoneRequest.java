/*
 * Posts a UTF-8 form carrying a verification code to account/m_unbind_phone on the main host and
 * wraps the reply in a plain Result. The single task parameter is that code.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class UnbindPhoneRequest extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest req) throws Exception {
		return parseResult(response, req);
	}
	
	protected HttpUriRequest buildRequest(String... params) throws Exception {
		String url = UserManager.getInstance().getMainHost() + "account/m_unbind_phone";
		// Only the first string is used; an empty array throws ArrayIndexOutOfBoundsException.
		String verifyCode= params[0];
		
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("code",verifyCode));
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
	
	protected Result parseResult(String response, HttpUriRequest req) throws Exception {
		return new Result(response);
	}
}
