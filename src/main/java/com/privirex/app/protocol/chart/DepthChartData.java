/*
 * Keeps the raw depth-chart response as the chart data string when its result is success, and
 * leaves it null otherwise.
 */
package com.privirex.app.protocol.chart;

import com.privirex.app.protocol.Result;

import org.json.JSONException;

public class DepthChartData extends Result {

    private String mData;

    public DepthChartData(String response) throws JSONException {
        super(response);

        if (isSuccess()) {
            mData = response;
        }
    }

    public final String getChartData() {
        return this.mData;
    }

}
