/*
 * Wraps a candlestick chart response. On success it shifts each row's first element, a millisecond
 * timestamp, into local time and re-serializes the rows into a result/data JSON string for
 * getChartData. On failure the data string stays null.
 */
package com.privirex.app.protocol.chart;

import com.privirex.app.protocol.Result;
import com.privirex.app.util.Misc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CandleStickData extends Result {

    private String mData;

    public CandleStickData(String response) throws JSONException {
        super(response);

        if (!isSuccess()) {
            return;
        }

        JSONObject responseObj = new JSONObject(response);
        JSONArray array = responseObj.getJSONArray("data");

        // shift timestamps from GMT+8 to the local time zone
        int tzDelay = Misc.getTimeZoneForSecondsFromGMT();
        for (int i = 0; i < array.length(); i++) {
            JSONArray item = array.getJSONArray(i);
            // Subtracts 8 hours (28,800,000 ms) and adds the zone offset in seconds times 1000;
            // with tzDelay 3600, a row moves 7 hours earlier.
            item.put(0, item.getLong(0) - 8 * 60 * 60 * 1000 + tzDelay * 1000);
        }

        mData = "{\"result\":\"success\", " +
          "\"data\": " + array.toString() + "}";
    }

    public final String getChartData() {
        return mData;
    }

}
