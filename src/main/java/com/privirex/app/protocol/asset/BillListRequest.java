/*
 * Fetches a page of bills with a GET to v1/asset/m_bills and parses the reply into a BillList.
 */
package com.privirex.app.protocol.asset;

import com.privirex.app.UserManager;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class BillListRequest extends ApiRequestTask {

	@Override
	protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
		return buildRequest(typed(params, Integer[].class));
	}

	@Override
	protected Object onParseResponse(String response, HttpUriRequest req) throws Exception {
		return parseResponse(response, req);
	}

	/**
	 * Needs two Integers, before and limit; before = 120 and limit = 20 give
	 * "v1/asset/m_bills?before=120&limit=20". A null element throws on unboxing.
	 */
	protected HttpUriRequest buildRequest(Integer... params) throws Exception {
		int before = params[0];
		int limit = params[1];
		String url = UserManager.getInstance().getMainHost() + "v1/asset/m_bills?before="+ before +"&limit=" + limit;

		return new HttpGet(url);
	}

	protected BillList parseResponse(String response, HttpUriRequest req) throws Exception {
		return new BillList(response);
	}
}
