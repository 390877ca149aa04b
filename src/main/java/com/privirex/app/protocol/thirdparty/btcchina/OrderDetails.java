/*
 * Parses a JSON array of fills, each with a price and an amount, and keeps the amount-weighted
 * average price.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetails implements Serializable
{
    public OrderDetails()
    {
        averagePrice = 0;
    }

    public OrderDetails(String content) throws JSONException
    {
        averagePrice = 0;
        JSONArray array = new JSONArray(content);
        int count = array.length();
        double fillPrice = 0.0d;
        double fillAmount = 0.0d;

        for (int i = 0; i < count; i++)
        {
            JSONObject obj = array.getJSONObject(i);
            OrderFill fill = new OrderFill(obj.getDouble("price"), obj.getDouble("amount"));
            // Example fills (100, 1) and (110, 3): price sum 100 + 330 = 430, amount sum 4,
            // average 107.5.
            fillPrice += (fill.price * fill.amount);
            fillAmount += fill.amount;
            fills.add(fill);
        }

        // The guard leaves 0 for an empty array; if every amount is zero, 0/0 gives NaN.
        if (count > 0)
        {
            averagePrice = fillPrice / fillAmount;
        }
    }

    public double getAveragePrice()
    {
        return averagePrice;
    }

    private List<OrderFill> fills = new ArrayList<OrderFill>();
    private double averagePrice;
}
