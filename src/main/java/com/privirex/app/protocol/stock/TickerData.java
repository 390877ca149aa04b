/*
 * Parses one ticker's last, buy, sell, high, low and volume values plus its update time. Any
 * missing or non-numeric value throws a JSONException.
 */
package com.privirex.app.protocol.stock;

import org.json.JSONException;
import org.json.JSONObject;

public class TickerData {
	public Double last, buy, sell, high, low, vol;
	public String updateTime;

	public TickerData( String json ) throws JSONException {
		JSONObject obj = new JSONObject( json );
		last = obj.getDouble( "last" );
		buy = obj.getDouble( "buy" );
		sell = obj.getDouble( "sell" );
		high = obj.getDouble( "high" );
		low = obj.getDouble( "low" );
		vol = obj.getDouble( "vol" );
		updateTime = obj.getString( "update_time" );
	}
}
