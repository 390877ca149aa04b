package com.privirex.app.protocol.ticker;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.util.ApiRequestTask;
import com.privirex.app.util.CoinType;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

/**
 * Uploads the user's top market of every coin group, as stored in AppPreferences, so the server
 * keeps the same choice for the account. The form has one field per coin that has a top market,
 * named by the lower-cased coin (btc, ltc, altcoin).
 */
public class SetTopTask extends ApiRequestTask<Void, Void, Result> {

	@Override
	protected HttpUriRequest onMakeRequest(Void... params) throws Exception {
		HttpPost request = new HttpPost(AppPreferences.getInstance().getMainHost() + "price/m_set_top");

		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (CoinType coinType : CoinType.values()) {
			String marketId = AppPreferences.getInstance().getPrimaryMarketId(coinType);
			if (marketId != null) {
				form.add(new BasicNameValuePair(coinType.name().toLowerCase(), marketId));
			}
		}
		request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
		return request;
	}

	@Override
	protected Result onParseResponse(String response, HttpUriRequest request) throws Exception {
		return new Result(response);
	}
}
