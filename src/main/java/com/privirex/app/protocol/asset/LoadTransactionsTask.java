package com.privirex.app.protocol.asset;

import com.privirex.app.UserManager;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Loads one page of wallet transactions: params are the id of the last loaded transaction (-1 for
 * the first page) and the page size. Same bills endpoint as BillListRequest.
 */
public class LoadTransactionsTask extends ApiRequestTask<Integer, Void, TransactionPage> {

	@Override
	protected HttpUriRequest onMakeRequest(Integer... params) throws Exception {
		int before = params[0];
		int limit = params[1];
		return new HttpGet(UserManager.getInstance().getMainHost() + "v1/asset/m_bills?before=" + before + "&limit=" + limit);
	}

	@Override
	protected TransactionPage onParseResponse(String response, HttpUriRequest request) throws Exception {
		return new TransactionPage(response);
	}
}
