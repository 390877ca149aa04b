/*
 * Fetches all market data with a GET to the main host's "stock/ticker/api" path. The response is
 * parsed into StockMarketData, from which market tabs and stock rows are built.
 */
package com.privirex.app.protocol.stock;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class StockTickerTask extends ApiRequestTask {
	public StockTickerTask() {
		super();
	}

	@Override
	protected HttpUriRequest onMakeRequest( Object[] params ) throws Exception {
		// The parameters are cast to String[] and passed on, but buildTickerRequest does not read
		// them.
		return buildTickerRequest( ( String[] ) params );
	}

	@Override
	protected Object onParseResponse( String result, HttpUriRequest request ) throws Exception {
		return parseTicker( result, request );
	}

	protected HttpUriRequest buildTickerRequest( String... params ) throws Exception {
		return (new HttpGet( AppPreferences.getInstance().getMainHost() + "stock/ticker/api" ));
	}

	protected StockMarketData parseTicker( String result, HttpUriRequest request ) throws Exception {
		return (new StockMarketData( result ));
	}
}
