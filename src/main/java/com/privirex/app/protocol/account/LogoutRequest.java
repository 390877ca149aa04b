/*
 * Sends a body-less GET to the logout endpoint and parses the reply into AccountInfo, not
 * AccountInfoV3. Any string parameters passed in are accepted but not used.
 */
package com.privirex.app.protocol.account;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.privirex.common.model.AccountInfo;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class LogoutRequest extends ApiRequestTask{
	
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
		location += "account/m_logout";
		
		HttpGet httpGet = new HttpGet(location);
		return httpGet;
	}
	
	protected AccountInfo parseResult(String response, HttpUriRequest request) throws Exception {
		return new AccountInfo(response);
	}

	
}
