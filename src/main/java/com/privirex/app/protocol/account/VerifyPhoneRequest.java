/*
 * Posts a JSON body to v1/account/m_verify_phone. RequestBuilder assembles the body from an area,
 * a phone number, a numeric verify way and a uuid, and the reply is wrapped in a plain Result. The
 * body is encoded as UTF-8.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;

public class VerifyPhoneRequest extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, String[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest req) throws Exception {
		return parseResult(response, req);
	}
	
	/**
	 * Needs four strings in this order: area, phone, verify way as a decimal number, and uuid.
	 */
	protected HttpUriRequest buildRequest(String... params) throws Exception {
		String url = UserManager.getInstance().getMainHost() + "v1/account/m_verify_phone";
		
		String city = params[0];
		String phone = params[1];
		// A non-numeric verify way throws NumberFormatException before any request is built.
		int verifyWay= Integer.parseInt(params[2]);
		String uuid = params[3];
		
		RequestBuilder builder = new RequestBuilder();
		// The builder calls are chained, and toJson2 below serializes everything set here.
		builder.setPhoneNumber(city, phone).setVerifyWay(verifyWay, "1").putData("uuid", (Object) uuid);
		String body = builder.toJson2();
		
		HttpPost httpPost = new HttpPost(url);
		
		httpPost.setEntity(new StringEntity(body,"UTF-8"));
		return httpPost;
	}
	
	protected Result parseResult(String response, HttpUriRequest req) throws Exception {
		return new Result(response);
	}
}
