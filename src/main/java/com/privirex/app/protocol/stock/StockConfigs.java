/*
 * Parses a JSON object that maps keys to market configs into StockConfig objects, which iterator()
 * hands out in HashMap order.
 */
package com.privirex.app.protocol.stock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StockConfigs {
    private Map<String, StockConfig> mStockConfigs = new HashMap<String, StockConfig>();

    public Iterator iterator() {
        return mStockConfigs.values().iterator();
    }

    public StockConfigs(String jsonString) throws JSONException {
        JSONObject jsonStockConfigs = new JSONObject(jsonString);
        Iterator it = jsonStockConfigs.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            // Each value is read as a string and parsed again by StockConfig, so one bad entry
            // aborts the whole constructor.
            StockConfig stockConfig = new StockConfig(jsonStockConfigs.getString(key));
            mStockConfigs.put(key, stockConfig);
        }
    }
}
