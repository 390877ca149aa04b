/*
 * Parses one market's JSON (a name, a url and a "stocks" object keyed by stock id) into public
 * fields plus a map of Stock entries, which callers walk through iterator().
 */
package com.privirex.app.protocol.stock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StockConfig {
    public String name;
    public String url;
    private Map<String, Stock> mStocks = new HashMap<String, Stock>();

    /**
     * Returns a raw iterator over Stock values in HashMap order, not in JSON key order.
     */
    public Iterator iterator() {
        return mStocks.values().iterator();
    }

    public class Stock {
        public String id;
        public String name;
        public String fetch_name;
        public String url;
        public String market_id;
    }

    /**
     * Every field is read with getString, so a missing key throws JSONException and the whole
     * config fails to build.
     */
    public StockConfig(String jsonString) throws JSONException {
        JSONObject jsonStockConfig = new JSONObject(jsonString);
        this.name = jsonStockConfig.getString("name");
        this.url = jsonStockConfig.getString("url");
        JSONObject jsonStocks  = jsonStockConfig.getJSONObject("stocks");
        Iterator it = jsonStocks.keys();
        while (it.hasNext()) {
            String stockId = (String) it.next();
            JSONObject jsonStock = jsonStocks.getJSONObject(stockId);
            Stock stock = new Stock();
            stock.id = stockId;
            stock.name = jsonStock.getString("name");
            stock.fetch_name = jsonStock.getString("fetch_name");
            stock.url = jsonStock.getString("url");
            stock.market_id = jsonStock.getString("market_id");
            mStocks.put(stockId, stock);
        }
    }
}
