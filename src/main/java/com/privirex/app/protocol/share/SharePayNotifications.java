/*
 * Parses the "data.notifications" array into SharePayItem objects, which are read by position or
 * copied out as a new list.
 */
package com.privirex.app.protocol.share;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePayNotifications {
	private List< SharePayItem > items = new ArrayList< SharePayItem >();

	public SharePayNotifications( String json ) throws JSONException {
		JSONObject obj = new JSONObject( json );
		JSONObject dataObj = obj.getJSONObject( "data" );

		JSONArray itemsObj = dataObj.getJSONArray( "notifications" );
		// Each element's string form is parsed on its own; one malformed item throws and aborts
		// the whole constructor.
		for( int i = 0; i < itemsObj.length(); ++i ) {
			String itemJson = itemsObj.getString( i );
			items.add( new SharePayItem( itemJson ) );
		}
	}

	public int getCount() { return items.size(); }

	public SharePayItem getItem( int pos ) { return items.get( pos ); }

	/**
	 * Builds a new list of new items through the copy constructor, so changing the returned items
	 * leaves this object's list untouched.
	 */
	public List< SharePayItem > copyItems() {
		List< SharePayItem > ret = new ArrayList< SharePayItem >();
		for( SharePayItem item : items )
			ret.add( new SharePayItem( item ) );
		return (ret);
	}
}
