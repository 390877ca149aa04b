/*
 * Fetches share-pay notifications. onMakeRequest builds a GET to the main host's
 * "news/m_share_pay_notification" path and does not use its parameters. onParseResponse turns the
 * body into SharePayNotifications.
 */
package com.privirex.app.protocol.share;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class SharePayNotificationTask extends ApiRequestTask {
	public SharePayNotificationTask() {
		super();
	}

	@Override
	protected HttpUriRequest onMakeRequest( Object[] params ) throws Exception {
		return buildNotificationRequest( typed( params, Void[].class ) );
	}

	@Override
	protected Object onParseResponse( String result, HttpUriRequest request ) throws Exception {
		return parseNotifications( result, request );
	}

	protected HttpUriRequest buildNotificationRequest( Void... params ) throws Exception {
		// The path is appended directly to the host read from AppPreferences, so that host is
		// expected to end with "/".
		return (new HttpGet( AppPreferences.getInstance().getMainHost() + "news/m_share_pay_notification" ));
	}

	protected SharePayNotifications parseNotifications( String result, HttpUriRequest request ) throws Exception {
		return (new SharePayNotifications( result ));
	}
}
