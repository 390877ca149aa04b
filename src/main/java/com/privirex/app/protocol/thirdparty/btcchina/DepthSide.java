/*
 * One side of an order book as an ordered list of price levels, built either from JSON array text
 * or by copying another list, optionally reversed. reversed() and copy() give new lists of new
 * level objects, while getLevels() exposes the live list, and cumulativeAmount sums amounts toward
 * one end of that order.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.PriceLevel;
import com.privirex.app.protocol.thirdparty.TradeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepthSide implements Serializable
{
    public DepthSide(String content) throws JSONException
    {
        parseLevels(new JSONArray(content), levels);
    }

    public DepthSide(List<PriceLevel> listData, boolean reversed)
    {
        for (PriceLevel level : listData)
        {
            levels.add(new PriceLevel(level));
        }

        if (reversed)
        {
            Collections.reverse(levels);
        }
    }

    /**
     * Each array item must be an object; a missing price or amount becomes 0 rather than failing.
     */
    private void parseLevels(JSONArray array, List<PriceLevel> targetLevels) throws JSONException
    {
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject jsonLevel = array.getJSONObject(i);

            PriceLevel level = new PriceLevel();
            level.price = jsonLevel.optDouble("price", 0d);
            level.amount = jsonLevel.optDouble("amount", 0d);
            targetLevels.add(level);
        }
    }

    public int size()
    {
        return levels.size();
    }

    public PriceLevel getLevel(int index)
    {
        return levels.get(index);
    }

    public DepthSide reversed()
    {
        return new DepthSide(levels, true);
    }

    public DepthSide copy()
    {
        return new DepthSide(levels, false);
    }

    public double cumulativeAmount(PriceLevel level, TradeType tradeType)
    {
        double cumulative = 0;
        // indexOf compares with PriceLevel.equals, so a level not found in this side gives a sum
        // of 0.
        int index = levels.indexOf(level);

        if (index >= 0)
        {
            // Example with amounts 1, 2, 3 and index 1: SELL sums from the index to the end, 2 + 3
            // = 5; any other type sums from the start, 1 + 2 = 3.
            if (tradeType.equals(TradeType.SELL))
            {
                for (int i = levels.size() - 1; i >= index; i--)
                {
                    cumulative += levels.get(i).amount;
                }
            }
            else
            {
                for (int i = 0; i <= index; i++)
                {
                    cumulative += levels.get(i).amount;
                }
            }
        }

        return cumulative;
    }

    public List<PriceLevel> getLevels()
    {
        return levels;
    }

    private List<PriceLevel> levels = new ArrayList<PriceLevel>();
}
