/*
 * Fetches one share-pay detail. The request appends the first string parameter, trimmed, to the
 * main host's "news/m_share_rank/" path. The response is parsed into a SharePayDetail.
 */
package com.privirex.app.protocol.share;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class ShareRankTask extends ApiRequestTask {
	public ShareRankTask() {
		super();
	}

	@Override
	protected HttpUriRequest onMakeRequest( Object[] params ) throws Exception {
		return buildRankRequest( typed( params, String[].class ) );
	}

	@Override
	protected Object onParseResponse( String result, HttpUriRequest request ) throws Exception {
		return parseRank( result, request );
	}

	protected HttpUriRequest buildRankRequest( String... params ) throws Exception {
		// At least one string parameter is required. For example, " 42 " becomes
		// ".../news/m_share_rank/42".
		return (new HttpGet( AppPreferences.getInstance().getMainHost() + "news/m_share_rank/" + params[ 0 ].trim() ));
	}

	protected SharePayDetail parseRank( String result, HttpUriRequest request ) throws Exception {
		return (new SharePayDetail( result ));
	}
}
