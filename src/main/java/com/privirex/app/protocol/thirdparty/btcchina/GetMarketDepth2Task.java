/*
 * Fetches order book depth with getMarketDepth2 and parses the reply into MarketDepth. The request
 * always names the BTCCNY market with argument 10, whatever coin types are passed to the task.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.util.CoinType;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpUriRequest;

public class GetMarketDepth2Task
	extends SimpleHttpTask<CoinType, Void, MarketDepth> {

	@Override
	protected HttpUriRequest onMakeRequest(CoinType... coinTypes)
		throws Exception {
        // The same arguments go in twice, once plain and once with the market as a quoted JSON
        // string, matching the two forms Misc.makeBtcchinaHttpPost takes in the other tasks.
        return Misc.makeBtcchinaHttpPost(
            BtcchinaProvider.apiUrl,
            "getMarketDepth2",
            "10,BTCCNY",
            "10,\"BTCCNY\""
        );
	}

	@Override
	protected MarketDepth onParseResponse(String content, HttpUriRequest request)
		throws Exception {
		return new MarketDepth(content);
	}
}
