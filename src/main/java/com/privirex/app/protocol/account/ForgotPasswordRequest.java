/*
 * Posts a single email form field to the unversioned account/m_forgot_password path and parses the
 * reply into a Result. This differs from ResetPasswordRequest, which sends a JSON body to the v1
 * path.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ForgotPasswordRequest extends ApiRequestTask{
	
	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request) throws Exception {
		return parseResult(response, request);
	}

	protected HttpUriRequest buildRequest(String...params) throws Exception{
		String location = AppPreferences.getInstance().getMainHost();
		location += "account/m_forgot_password";
		
		// Only params[0] is read and any further strings are ignored. An empty array throws before
		// any request is built.
		String email = params[0];
		
		HttpPost httpPost = new HttpPost(location);
		
		//Post Data
		List<NameValuePair> nameValuePairs =new ArrayList<NameValuePair>(3);  
		nameValuePairs.add(new BasicNameValuePair("email", email));
		
		httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
		return httpPost;
	}
	
	protected Result parseResult(String response, HttpUriRequest request) throws Exception {
		return new Result(response);
	}

	
}
