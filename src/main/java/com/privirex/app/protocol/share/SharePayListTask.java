/*
 * Fetches the share-pay list. onMakeRequest builds a GET to the main host's
 * "news/m_share_pay_list" path and ignores its parameters. onParseResponse turns the response body
 * into a ShareListResponse. The path is appended directly to the host read from AppPreferences, so
 * that host is expected to end with "/".
 */
package com.privirex.app.protocol.share;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class SharePayListTask extends ApiRequestTask {
	public SharePayListTask() {
		super();
	}

	@Override
	protected HttpUriRequest onMakeRequest( Object[] params ) throws Exception {
		return buildListRequest( typed( params, Void[].class ) );
	}

	@Override
	protected Object onParseResponse( String result, HttpUriRequest request ) throws Exception {
		return parseList( result, request );
	}

	protected HttpUriRequest buildListRequest( Void... params ) throws Exception {
		return (new HttpGet( AppPreferences.getInstance().getMainHost() + "news/m_share_pay_list" ));
	}

	protected ShareListResponse parseList( String result, HttpUriRequest request ) throws Exception {
		return (new ShareListResponse( result ));
	}
}
