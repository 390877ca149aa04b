/*
 * Sends device details to account/m_set_device_info as a UTF-8 form POST and wraps the reply in a
 * Result. onMakeRequest and onParseResponse only delegate to buildRequest and parseResponse.
 */
package com.privirex.app.protocol.deviceinfo;

import android.content.Context;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class UploadDeviceInfoTask extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		// params[0] is the Context.
		return buildRequest(typed(params, Context[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest request)
			throws Exception {
		return parseResponse(response, request);
	}
	
	protected HttpUriRequest buildRequest(Context ... params) throws Exception {
		// The host is read from AppPreferences on each call, so the URL follows whatever main host
		// is set when the task runs.
		String url = AppPreferences.getInstance().getMainHost() + "account/m_set_device_info";
		HttpPost post = new HttpPost(url);

		// There are five fields: the Android id, the fixed platform "Android", the OS version, the
		// device model, and the app version name, which needs the Context in params[0].
		List<NameValuePair> pairs2 = new ArrayList<NameValuePair>();
		pairs2.add(new BasicNameValuePair("device[uuid]", AppUtils.getAndroidId()));
		pairs2.add(new BasicNameValuePair("device[platform]", "Android"));
		pairs2.add(new BasicNameValuePair("device[ver]", AppUtils.getAndroidVersion()));
		pairs2.add(new BasicNameValuePair("device[model]", AppUtils.getDeviceModel()));
		pairs2.add(new BasicNameValuePair("app[ver]", AppUtils.getVersionName(params[0])));
		post.setEntity(new UrlEncodedFormEntity(pairs2, "UTF-8"));
		
		return post;
	}

	protected Result parseResponse(String response, HttpUriRequest request) throws Exception {
		// The reply is not checked here; it is handed whole to Result.
		return new Result(response);
	}
	
}
