/*
 * Builds a map from each top-level JSON key to a StockMarket parsed from that key's value. The
 * markets are exposed through an untyped iterator in HashMap order, not JSON order.
 */
package com.privirex.app.protocol.stock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketList {
	private Map< String, StockMarket > markets = new HashMap< String, StockMarket >();

	public MarketList( String json ) throws JSONException {
		JSONObject obj = new JSONObject( json );

		Iterator iterator = obj.keys();
		while( iterator.hasNext() ) {
			String key = ( String ) iterator.next();
			markets.put( key, new StockMarket( obj.getString( key ) ) );
		}
	}

	public Iterator iterateMarkets() { return markets.values().iterator(); }
}
