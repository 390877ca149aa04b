/*
 * Requests candlestick rows for a market and period by GET and parses them into CandleStickData.
 */
package com.privirex.app.protocol.chart;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetCandleStickTask extends SimpleHttpTask<String, Void, CandleStickData> {

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        String marketId = params[0];
        String duration = params[1];
        String ago = params[2];
        // since is the current Unix time in seconds minus ago; an ago of "28800" asks for the last
        // 8 hours, and a non-numeric ago throws NumberFormatException.
        String since = String.valueOf(System.currentTimeMillis() / 1000 - Integer.valueOf(ago));

        // duration is spliced into the path, so "hour" gives chart/candlestick_hour_api/ followed
        // by the market; marketId is trimmed but not URL-encoded.
        return new HttpGet(Config.getInstance().getHost() + "chart/candlestick_" + duration + "_api/" + marketId.trim() + "?since=" + since);
    }

    @Override
    protected CandleStickData onParseResponse(String response, HttpUriRequest request) throws Exception {
      return new CandleStickData(response);
    }
}
