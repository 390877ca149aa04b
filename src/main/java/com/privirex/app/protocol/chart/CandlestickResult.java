/*
 * Parses a candlestick response. When the base Result reports success, it rebuilds a JSON string
 * that holds only the data array, with the first column of each row rewritten as a long.
 */
package com.privirex.app.protocol.chart;

import com.privirex.app.protocol.Result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CandlestickResult extends Result {

    /**
     * Stays null when the response is not a success.
     */
    private String json;

    public CandlestickResult(String json) throws JSONException {
        super(json);

        if (isSuccess()) {
            JSONObject jObject = new JSONObject(json);
            JSONArray data = jObject.getJSONArray("data");

            // Store the time column of each row as a long value
            for(int i = 0; i < data.length(); i++) {
                JSONArray item = data.getJSONArray(i);
                // getLong accepts a number or a numeric string, so a first column of "1500000000"
                // is written back as the number 1500000000; a non-numeric value throws
                // JSONException out of the constructor.
                item.put(0, item.getLong(0));
            }

            // The result key is fixed to success, and any other top-level keys in the response are
            // dropped.
            this.json = "{\"result\":\"success\", \"data\": " + data.toString() + "}";
        }
    }

    public final String getJson() {
        return json;
    }
}
