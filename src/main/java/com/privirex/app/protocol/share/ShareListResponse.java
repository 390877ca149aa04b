package com.privirex.app.protocol.share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of share-to-earn campaigns. "data" is the array itself; each element is read back as
 * JSON text and parsed by SharePayBrief, in the order the server sent them.
 */
public class ShareListResponse {
	private List< SharePayBrief > items = new ArrayList< SharePayBrief >();

	public ShareListResponse( String json ) throws JSONException {
		JSONArray list = new JSONObject( json ).getJSONArray( "data" );
		for( int i = 0; i < list.length(); ++i ) {
			items.add( new SharePayBrief( list.getString( i ) ) );
		}
	}

	public int getItemCount() { return items.size(); }

	public SharePayBrief getItem( int pos ) { return items.get( pos ); }
}
