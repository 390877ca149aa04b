/*
 * Maps each top-level key to a TickerData parsed from that key's nested "ticker" value. getTicker
 * returns null for a symbol that was not in the JSON.
 */
package com.privirex.app.protocol.stock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TickerMap {
	private Map< String, TickerData > tickers = new HashMap< String, TickerData >();

	public TickerMap( String json ) throws JSONException {
		JSONObject obj = new JSONObject( json );

		Iterator iterator = obj.keys();
		while( iterator.hasNext() ) {
			String key = ( String ) iterator.next();
			JSONObject stockObj = obj.getJSONObject( key );

			tickers.put( key, new TickerData( stockObj.getString( "ticker" ) ) );
		}
	}

	public TickerData getTicker( String symbol ) { return tickers.get( symbol ); }
}
