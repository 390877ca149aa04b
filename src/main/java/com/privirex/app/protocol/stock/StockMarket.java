/*
 * Parses one market's name, url and "stocks" object, whose keys are symbols that each map to a
 * StockInfo record. Stocks are exposed through an untyped iterator over the map values, in HashMap
 * order rather than JSON order.
 */
package com.privirex.app.protocol.stock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StockMarket {
	public String name, url;
	private Map< String, StockInfo > stocks = new HashMap< String, StockInfo >();

	/**
	 * An inner, non-static class, so instances are created only from a StockMarket, as the
	 * constructor does.
	 */
	public class StockInfo {
		public String symbol, name, fetchName, url, marketId;
	}

	public StockMarket( String json ) throws JSONException {
		JSONObject obj = new JSONObject( json );
		name = obj.getString( "name" );
		url = obj.getString( "url" );

		JSONObject stocksObj = obj.getJSONObject( "stocks" );
		Iterator iterator = stocksObj.keys();
		while( iterator.hasNext() ) {
			String symbol = ( String )iterator.next();
			JSONObject stockObj = stocksObj.getJSONObject( symbol );

			StockInfo info = new StockInfo();
			// The symbol comes from the JSON key; StockMarketData later uses it to find the
			// stock's ticker.
			info.symbol = symbol;
			info.name = stockObj.getString( "name" );
			info.fetchName = stockObj.getString( "fetch_name" );
			info.url = stockObj.getString( "url" );
			info.marketId = stockObj.getString( "market_id" );

			stocks.put( symbol, info );
		}
	}

	public Iterator iterateStocks() { return stocks.values().iterator(); }
}
