/*
 * Holds one stock's ticker quote: last, buy, sell, high, low and volume as doubles and the update
 * time as a string, all parsed from a JSON object.
 */
package com.privirex.app.protocol.stock;

import org.json.JSONException;
import org.json.JSONObject;

public class StockTicker {
    public Double last;
    public Double buy;
    public Double sell;
    public Double high;
    public Double low;
    public Double vol;
    public String update_time;

    public StockTicker(String jsonString) throws JSONException {
        JSONObject jsonTicker = new JSONObject(jsonString);
        // getDouble throws JSONException if a field is missing or not numeric.
        last = jsonTicker.getDouble("last");
        buy = jsonTicker.getDouble("buy");
        sell = jsonTicker.getDouble("sell");
        high = jsonTicker.getDouble("high");
        low = jsonTicker.getDouble("low");
        vol = jsonTicker.getDouble("vol");
        update_time = jsonTicker.getString("update_time");
    }
}
