/*
 * Asks the server to send a verification code by posting a UTF-8 form to account/m_send_code/ on
 * the main host, and wraps the reply in a plain Result. The verify way is always sent, while area
 * and phone are added only when the caller supplies them.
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

public class SendCodeRequest extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildSendCodeRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest req) throws Exception {
		return parseSendCodeResponse(response, req);
	}
	
	/**
	 * The first string is the verify way; the area and the phone number follow only in the
	 * three-argument form.
	 */
	protected HttpUriRequest buildSendCodeRequest(String... params) throws Exception {
		String url = UserManager.getInstance().getMainHost() + "account/m_send_code/";
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		nameValuePairs.add(new BasicNameValuePair("verify_way", params[0]));
		// With one or two strings only verify_way is sent, and a second string is ignored; an
		// empty array throws on params[0].
		if (params.length == 3) {
			// The area is sent with "00" prepended, so "44" becomes "0044".
			String city = "00" + params[1];
			String phone = params[2];
			nameValuePairs.add(new BasicNameValuePair("area", city));
			nameValuePairs.add(new BasicNameValuePair("phone", phone));
		}
		
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
		return httpPost;
	}
	
	protected Result parseSendCodeResponse(String response, HttpUriRequest req) throws Exception{
		Result r = new Result(response);
		return r;
	}
}
