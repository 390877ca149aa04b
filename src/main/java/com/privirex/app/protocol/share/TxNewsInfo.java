/*
 * Parses a transfer record: destination address, an optional transaction hash with its link, and
 * an optional linked news id and title.
 */
package com.privirex.app.protocol.share;

import org.json.JSONException;
import org.json.JSONObject;

public class TxNewsInfo {
	public String toAddress, txHash, txUrl, newsId, newsTitle;

	public TxNewsInfo( String json ) throws JSONException {
		JSONObject obj = new JSONObject( json );
		toAddress = obj.optString( "to_address" );

		// When "tx_hash" or "news" is missing, the matching fields stay null. When either is
		// present, both of its inner keys are required.
		JSONObject txObj = obj.optJSONObject( "tx_hash" );
		if( txObj != null ) {
			txHash = txObj.getString( "hash" );
			txUrl = txObj.getString( "url" );
		}

		JSONObject newsObj = obj.optJSONObject( "news" );
		if( newsObj != null) {
			newsId = newsObj.getString( "id" );
			newsTitle = newsObj.getString( "title" );
		}
	}
}
