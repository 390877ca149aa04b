/*
 * Turns a getOrders reply into a list of order records: the base constructor reads any error, then
 * each item of result.order becomes one OrderRecord with its own fill details. The getters expose
 * that same list, so callers share it.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.OrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrdersResponse extends ApiResponse implements Serializable
{
    public int getCount()
    {
        return orders.size();
    }

    public OrderRecord getOrder(int index)
    {
        return orders.get(index);
    }

    public List<OrderRecord> getOrders()
    {
        return orders;
    }

    public OrdersResponse(String content) throws JSONException
    {
        super(content);
        // A reply without result or its order array throws JSONException, even after the base
        // class read an error.
        JSONObject result = (new JSONObject(content)).getJSONObject("result");
        JSONArray array = result.getJSONArray("order");

        for (int i = 0; i < array.length(); i++)
        {
            JSONObject obj = array.getJSONObject(i);
            OrderRecord order = new OrderRecord();
            // All fields except details are required; getLong, getDouble and getString throw
            // JSONException on a missing key, ending the whole parse.
            order.orderId = obj.getLong("id");
            order.type = TradeType.parse(obj.getString("type"));
            order.price = obj.getDouble("price");
            order.currency = Currency2.fromString(obj.getString("currency"));
            order.amount = obj.getDouble("amount");
            order.originalAmount = obj.getDouble("amount_original");
            order.date = FormatHelper.fromUnixSeconds(obj.getLong("date"));
            order.status = OrderStatus.fromString(obj.getString("status"));
            String details = obj.optString("details", null);

            // Without a details key the order gets an empty OrderDetails whose average price is 0,
            // so getAveragePrice never meets null.
            if (details == null)
            {
                order.details = new OrderDetails();
            }
            else
            {
                order.details = new OrderDetails(details);
            }

            orders.add(order);
        }
    }

    private List<OrderRecord> orders = new ArrayList<OrderRecord>();
}
