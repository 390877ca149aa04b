package com.privirex.app.protocol.ticker;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * Saves the account's exchange rate setting. params[0] is the rate source ordinal as text and
 * params[1] the user's rate as typed; the reply carries the setting as saved.
 */
public class ChangeRateTask extends ApiRequestTask<String, Void, RateInfo> {

	@Override
	protected HttpUriRequest onMakeRequest(String... params) throws Exception {
		HttpPost request = new HttpPost(AppPreferences.getInstance().getMainHost() + "price/m_set_rate");

		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("rate_source", params[0]));
		form.add(new BasicNameValuePair("rate", params[1]));
		request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return request;
	}

	@Override
	protected RateInfo onParseResponse(String response, HttpUriRequest request) throws Exception {
		return new RateInfo(response);
	}
}
