/*
 * Fetches the depth chart for one market with a GET to chart/m_depth/ followed by the trimmed
 * market id, and wraps the body in DepthChartData. Only params[0] is read.
 */
package com.privirex.app.protocol.chart;

import com.privirex.app.Config;
import com.privirex.app.util.SimpleHttpTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

public class GetDepthChartTask extends SimpleHttpTask<String, Void, DepthChartData> {

    @Override
    protected HttpUriRequest onMakeRequest(String... params) throws Exception {
        String marketId = params[0];

        return new HttpGet(Config.getInstance().getHost() + "chart/m_depth/" + marketId.trim());
    }

    @Override
    protected DepthChartData onParseResponse(String response, HttpUriRequest request) throws Exception {
      return new DepthChartData(response);
    }
}
