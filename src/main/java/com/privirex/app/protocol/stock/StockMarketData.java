/*
 * Combines a market config ("config") with per-symbol tickers ("stocks") and flattens them into
 * string maps for list views. buildMarketTabs yields one map per market holding its name.
 * buildStockRows yields, for each market, a list with one map per stock, holding its info and
 * formatted ticker values. Both walk the same unchanged market map, so tab i lines up with row
 * list i.
 */
package com.privirex.app.protocol.stock;

import com.privirex.app.R;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StockMarketData {
	private MarketList config;
	private TickerMap tickers;

	public StockMarketData( String json ) throws JSONException {
		JSONObject obj = new JSONObject( json );
		config = new MarketList( obj.getString( "config" ) );
		tickers = new TickerMap( obj.getString( "stocks" ) );
	}

	public List< Map< String, String > > buildMarketTabs() {
		List< Map< String, String > > ret = new ArrayList< Map< String, String > >();

		Iterator itMarket = config.iterateMarkets();
		while( itMarket.hasNext() ) {
			StockMarket market = ( StockMarket ) itMarket.next();

			Map< String, String > entry = new HashMap< String, String >();
			entry.put( "market_name", market.name );
			ret.add( entry );
		}

		return (ret);
	}

	/**
	 * Every configured symbol is expected to have an entry in the tickers section, because its
	 * ticker fields are read without a check.
	 */
	public List< List< Map< String, String > > > buildStockRows() {
		List< List< Map< String, String > > > ret = new ArrayList< List< Map< String, String > > >();

		Iterator itMarket = config.iterateMarkets();
		while( itMarket.hasNext() ) {
			StockMarket market = ( StockMarket ) itMarket.next();

			List< Map< String, String > > stockList = new ArrayList< Map< String, String > >();

			Iterator itStock = market.iterateStocks();
			while( itStock.hasNext() ) {
				StockMarket.StockInfo stock = ( StockMarket.StockInfo ) itStock.next();

				Map< String, String > entry = new HashMap< String, String >();

				entry.put( "stock_name", stock.name );
				entry.put( "stock_fetch_name", stock.fetchName );
				entry.put( "stock_url", stock.url );
				entry.put( "stock_market_id", stock.marketId );

				// prices are shown scaled by 1000 with an "m" suffix
				TickerData ticker = lookupTicker( stock.symbol );
				// For example, a buy of 0.0123 becomes 12.3 before formatting. The "m" suffix is
				// added to stock_last here and to all four prices inside stock_detail, but not to
				// stock_buy, stock_sell, stock_high or stock_low.
				String buy = AmountFormatter.formatThreeDecimals( ticker.buy * 1000.0 );
				String sell = AmountFormatter.formatThreeDecimals( ticker.sell * 1000.0 );
				String high = AmountFormatter.formatThreeDecimals( ticker.high * 1000.0 );
				String low = AmountFormatter.formatThreeDecimals( ticker.low * 1000.0 );

				entry.put( "stock_last", AmountFormatter.formatThreeDecimals( ticker.last * 1000.0 )
													+ "m" );
				entry.put( "stock_buy", buy );
				entry.put( "stock_sell", sell );
				entry.put( "stock_high", high );
				entry.put( "stock_low", low );
				// Volume is not scaled, only rounded to the nearest whole number, so 1234.6 gives
				// "1235".
				entry.put( "stock_vol",
							String.format( "%d", Math.round( ticker.vol ) ) );
				entry.put( "stock_update_time", ticker.updateTime );

				// Joins localized labels with the already formatted values, each value followed by
				// "m" and the groups separated by four spaces.
				entry.put( "stock_detail",
						AppUtils.getAppString( R.string.buy ) + " " + buy + "m    "
								+ AppUtils.getAppString( R.string.sell ) + " " + sell + "m    "
								+ AppUtils.getAppString( R.string.high ) + " " + high + "m    "
								+ AppUtils.getAppString( R.string.low ) + " " + low + "m" );

				stockList.add( entry );
			}

			ret.add( stockList );
		}

		return (ret);
	}

	private TickerData lookupTicker( String symbol ) {
		return tickers.getTicker( symbol );
	}
}
