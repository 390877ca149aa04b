/*
 * Starts a password reset by posting an unsigned JSON body with identifier, uuid and verify
 * entries to v1/account/m_forgot_password. The reply is parsed into a Result.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class ResetPasswordRequest extends ApiRequestTask{
	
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
		location += "v1/account/m_forgot_password";
		
		// params[0] and params[3] must be decimal integers, or Integer.parseInt throws
		// NumberFormatException before any request is built.
		int identifierType = Integer.parseInt(params[0]);
		String identifierValue = params[1];
		String uuid = params[2];
		int verifyWay = Integer.parseInt(params[3]);
		String verify = params[4];

		RequestBuilder builder = new RequestBuilder();
        // toJson2 sends only the data map, with no access, nonce or signature, for example
        // {"data":{"identifier":{…},"uuid":"…","verify":{…}}}. If the JSON step fails, the body is
        // an empty string.
        String postdata = builder
        		.setIdentifier(identifierType, identifierValue)
        		.putData("uuid", uuid)
        		.setVerifyWay(verifyWay, verify)
        		.toJson2();
		
		HttpPost httpPost = new HttpPost(location);
		httpPost.setEntity(new StringEntity(postdata,"UTF-8"));
		
		return httpPost;
	}
	
	protected Result parseResult(String response, HttpUriRequest request) throws Exception {
		return new Result(response);
	}

	
}
