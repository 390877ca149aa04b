/*
 * Holds one side of an order book as a list of price/amount pairs. It is built either by parsing a
 * JSON array of objects with price and amount fields, or by copying another list item by item,
 * optionally reversed. cloneItems and cloneReversedItems therefore give independent copies that
 * can be reordered without touching the source. getAccumulativeAmount sums amounts from a given
 * level toward one end of the list, the direction chosen by trade side.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.PriceAmount;
import com.privirex.app.protocol.thirdparty.TradeType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepthList implements Serializable {
    private List<PriceAmount> mItems = new ArrayList<PriceAmount>();

    public DepthList(String json)
        throws JSONException {

        JSONArray jsonItems = new JSONArray(json);

        fillDepthItems(jsonItems, mItems);
    }

    /**
     * Each item is copied through PriceAmount's copy constructor first, and only the new list is
     * reversed.
     */
    public DepthList(List<PriceAmount> items, boolean reverse) {
        for (PriceAmount item : items) {
            mItems.add(new PriceAmount(item));
        }
        if (reverse) {
            Collections.reverse(mItems);
        }
    }

    private void fillDepthItems(
        JSONArray jsonDepth,
        List<PriceAmount> list
    )
        throws JSONException
    {
        for (int i = 0; i < jsonDepth.length(); ++i) {
            JSONObject item = jsonDepth.getJSONObject(i);

            PriceAmount depth = new PriceAmount();
            // Missing or non-numeric price and amount become 0.0 instead of throwing; an element
            // that is not an object still throws from getJSONObject.
            depth.price = item.optDouble("price", 0.0);
            depth.amount = item.optDouble("amount", 0.0);

            list.add(depth);
        }
    }

    public int count() {
        return mItems.size();
    }

    public PriceAmount get(int index) {
        return mItems.get(index);
    }

    public DepthList cloneReversedItems() {
        return new DepthList(mItems, true);
    }

    public DepthList cloneItems() {
        return new DepthList(mItems, false);
    }

    /**
     * Example with amounts [1, 2, 3] and the item at index 1: SELL sums from the last index down
     * to it, 3 + 2 = 5; any other side sums from index 0 up to it, 1 + 2 = 3. The item is located
     * with indexOf, so the first equal match is used, and an item not found gives 0.
     */
    public double getAccumulativeAmount(PriceAmount item, TradeType tradeType) {
        double accumulativeAmount = 0;

        int index = mItems.indexOf(item);
        if (index >= 0) {
            if (tradeType.equals(TradeType.SELL)) {
                for (int i = mItems.size() - 1; i >= index; --i) {
                    PriceAmount priceAmount = mItems.get(i);
                    accumulativeAmount += priceAmount.amount;
                }
            }
            else {
                for (int i = 0; i <= index; ++i) {
                    PriceAmount priceAmount = mItems.get(i);
                    accumulativeAmount += priceAmount.amount;
                }
            }
        }

        return accumulativeAmount;
    }

    public List<PriceAmount> getItems() {
        return mItems;
    }
}
