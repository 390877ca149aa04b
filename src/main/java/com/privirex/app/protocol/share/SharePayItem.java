/*
 * Parses one notification item (pay id, volume, title) from JSON; the second constructor copies
 * those three fields from another item, so the caller gets a separate instance.
 */
package com.privirex.app.protocol.share;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SharePayItem implements Serializable {
	public String sharePayId, title;
	public double volume;

	public SharePayItem( String json ) throws JSONException {
		JSONObject obj = new JSONObject( json );
		sharePayId = obj.getString( "share_pay_id" );
		volume = obj.getDouble( "volume" );
		title = obj.getString( "title" );
	}

	public SharePayItem( SharePayItem original ) {
		sharePayId = original.sharePayId;
		volume = original.volume;
		title = original.title;
	}
}
