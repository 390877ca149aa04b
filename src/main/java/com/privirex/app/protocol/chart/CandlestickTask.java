package com.privirex.app.protocol.chart;

import com.privirex.app.AppPreferences;
import com.privirex.app.util.ApiRequestTask;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The task to request candlestick data
 *
 */
public class CandlestickTask extends ApiRequestTask {

    @Override
    protected HttpUriRequest onMakeRequest(Object[] params) throws Exception {
        // Params hold token, interval label and seconds to look back.
        return buildCandlestickRequest(typed(params, String[].class));
    }

    @Override
    protected Object onParseResponse(String json, HttpUriRequest request) throws Exception {
        return parseCandlestick(json, request);
    }

    /**
     * Build the HTTP request to fetch chart data from the server
     * @param params The parameters to build up the API URL
     * @return The built request object
     * @throws Exception
     */
    protected HttpUriRequest buildCandlestickRequest(String... params) throws Exception {
        String token = params[0];
        String intervalLabel = params[1];
        // since is the current time in seconds minus params[2]. For example, 1,000,000 minus 3600
        // gives 996,400. A non-numeric params[2] throws NumberFormatException.
        String intervalSpan = String.valueOf(System.currentTimeMillis()/1000L - Integer.valueOf(params[2]).intValue());
        // The path is appended directly, so the main host must end with '/'. The token is trimmed,
        // and timezone is always 0.
        HttpUriRequest request = new HttpGet(AppPreferences.getInstance().getMainHost() + "chart/candlestick_" + intervalLabel + "_api/" + token.trim() + "?since=" + intervalSpan + "&timezone=0");
        return request;
    }

    /**
     * Convert the server JSON response into proper Result object
     * @param json The JSON string to be parsed
     * @return The Result object
     * @throws Exception
     */
    protected CandlestickResult parseCandlestick(String json, HttpUriRequest request) throws Exception {
        return new CandlestickResult(json);
    }
}
