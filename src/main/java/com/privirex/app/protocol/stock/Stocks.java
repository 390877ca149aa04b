/*
 * Combines the market configs and ticker quotes from one response and flattens them into lists of
 * string maps. getMarketData gives one map per market. getStockData gives one list per market,
 * holding a map per stock whose ticker is found by stock id. Both walk the same unchanged config
 * map, so index i in each list refers to the same market.
 */
package com.privirex.app.protocol.stock;

import com.privirex.app.R;
import com.privirex.app.util.Misc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Stocks {
    private StockConfigs mStockConfigs;
    private StockTickers mStockTickers;

    /**
     * The response must hold "config" and "stocks" entries; each is read as a string and handed to
     * its own parser.
     */
    public Stocks(String response) throws JSONException {
        JSONObject jsonStocks = new JSONObject(response);
        mStockConfigs = new StockConfigs(jsonStocks.getString("config"));
        mStockTickers = new StockTickers(jsonStocks.getString("stocks"));
    }

    public List<Map<String, String>> getMarketData() {
        List<Map<String, String>> markets = new ArrayList<Map<String, String>>();
        Iterator it_market = mStockConfigs.iterator();
        while (it_market.hasNext()) {
            StockConfig stockConfig = (StockConfig) it_market.next();
            Map<String, String> market = new HashMap<String, String>();
            market.put("market_name", stockConfig.name);
            markets.add(market);
        }
        return markets;
    }

    /**
     * Each inner list follows the HashMap order of that market's stocks.
     */
    public List<List<Map<String, String>>> getStockData() {
        List<List<Map<String, String>>> stocks = new ArrayList<List<Map<String, String>>>();
        Iterator it_market = mStockConfigs.iterator();
        while (it_market.hasNext()) {
            StockConfig stockConfig = (StockConfig) it_market.next();
            List<Map<String, String>> stocksOfMarket = new ArrayList<Map<String, String>>();
            Iterator it_stock = stockConfig.iterator();
            while (it_stock.hasNext()) {
                StockConfig.Stock stock = (StockConfig.Stock) it_stock.next();
                Map<String, String> stock_map = new HashMap<String, String>();
                stock_map.put("stock_name", stock.name);
                stock_map.put("stock_fetch_name", stock.fetch_name);
                stock_map.put("stock_url", stock.url);
                stock_map.put("stock_market_id", stock.market_id);

                // Prices are scaled by 1000 before formatting and shown with an "m" suffix, so a
                // buy of 0.5 reaches Misc.formatStockPrice as 500.0.
                StockTicker ticker = getTickerByStockId(stock.id);
                String buy = Misc.formatStockPrice(ticker.buy*1000.);
                String sell = Misc.formatStockPrice(ticker.sell*1000.);
                String high = Misc.formatStockPrice(ticker.high*1000.);
                String low = Misc.formatStockPrice(ticker.low*1000.);
                stock_map.put("stock_last", Misc.formatStockPrice(ticker.last*1000.) + "m");
                stock_map.put("stock_buy", buy);
                stock_map.put("stock_sell", sell);
                stock_map.put("stock_high", high);
                stock_map.put("stock_low", low);
                // Volume is rounded to the nearest whole number, so 1234.6 becomes "1235".
                stock_map.put("stock_vol", String.format("%d", Math.round(ticker.vol)));
                stock_map.put("stock_update_time", ticker.update_time);
                // Joins the localized labels with the buy, sell, high and low strings already
                // formatted above, each followed by "m" and spacing.
                stock_map.put("stock_detail", Misc.getStringAnyWhere(R.string.buy) + " " + buy + "m    " +
                        Misc.getStringAnyWhere(R.string.sell) + " " + sell + "m    " +
                        Misc.getStringAnyWhere(R.string.high) + " " + high + "m    " +
                        Misc.getStringAnyWhere(R.string.low) + " " + low + "m");
                stocksOfMarket.add(stock_map);
            }
            stocks.add(stocksOfMarket);
        }
        return stocks;
    }

    private StockTicker getTickerByStockId(String stockId) {
        return mStockTickers.getTickerById(stockId);
    }
}
