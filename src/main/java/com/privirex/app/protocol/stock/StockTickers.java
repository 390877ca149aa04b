/*
 * Parses a JSON object keyed by stock id, where each entry carries a "ticker" value, into
 * StockTicker objects that getTickerById finds by id.
 */
package com.privirex.app.protocol.stock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StockTickers {
    private Map<String, StockTicker> mTickers = new HashMap<String, StockTicker>();

    public StockTickers(String jsonString) throws JSONException {
        JSONObject jsonStocks = new JSONObject(jsonString);
        Iterator it = jsonStocks.keys();
        while (it.hasNext()) {
            String stockId = (String)it.next();
            StockTicker ticker = new StockTicker(jsonStocks.getJSONObject(stockId).getString("ticker"));
            mTickers.put(stockId, ticker);
        }
    }

    /**
     * Returns null when the id has no ticker.
     */
    public StockTicker getTickerById(String stockId) {
        return mTickers.get(stockId);
    }
}
