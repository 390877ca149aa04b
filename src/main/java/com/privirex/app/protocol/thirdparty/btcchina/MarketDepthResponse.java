/*
 * Holds the bid and ask sides of an order-book reply, parsed from result.market_depth after the
 * base class reads any error.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketDepthResponse extends ApiResponse implements Serializable
{
    /**
     * Runs the no-argument base constructor, so the copy always reports success; each side becomes
     * a new list of new levels.
     */
    public MarketDepthResponse(MarketDepthResponse response)
    {
        bids = response.getBids(false).copy();
        asks = response.getAsks(false).copy();
    }

    public MarketDepthResponse(String content) throws JSONException
    {
        super(content);
        // A reply lacking result or market_depth throws JSONException, even when the base
        // constructor found an error.
        JSONObject result = (new JSONObject(content)).getJSONObject("result");
        JSONObject marketDepth = result.getJSONObject("market_depth");
        this.bids = new DepthSide(marketDepth.getString("bid"));
        this.asks = new DepthSide(marketDepth.getString("ask"));
    }

    public DepthSide getBids(boolean reversed)
    {
        if (reversed)
        {
            return bids.reversed();
        }
        else
        {
            return bids;
        }
    }

    public DepthSide getAsks(boolean reversed)
    {
        if (reversed)
        {
            return asks.reversed();
        }
        else
        {
            return asks;
        }
    }

    private DepthSide bids;
    private DepthSide asks;
}
