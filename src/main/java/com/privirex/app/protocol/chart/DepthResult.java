/*
 * Wraps a depth response and keeps the raw JSON only when the base Result reports success;
 * otherwise getJson returns null.
 */
package com.privirex.app.protocol.chart;

import com.privirex.app.protocol.Result;

import org.json.JSONException;

public class DepthResult extends Result {

    private String json;

    public DepthResult(String json) throws JSONException {
        super(json);

        if (isSuccess()) {
            this.json = json;
        }
    }

    public final String getJson() {
        return json;
    }
}
