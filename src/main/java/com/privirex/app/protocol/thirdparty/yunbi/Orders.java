/*
 * Parses the orders reply into IOrder items for the older trading screens. The Result constructor
 * runs first on the same text. The body is then read as a JSON array, so a body that is an object,
 * such as an error reply, ends in a JSONException here. An order lacking any required key also
 * throws, and no partial list is kept.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.IOrder;
import com.privirex.app.protocol.thirdparty.OrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The orders reply, a JSON array, for the older trading screens. Orders are kept in reverse reply
 * order, like OpenOrders.
 */
public class Orders extends Result {
    private List<IOrder> items = new ArrayList<IOrder>();

    public Orders(String json) throws JSONException {
        super(json);
        JSONArray array = new JSONArray(json);
        // Walks from the last element back to the first, so a reply [a, b, c] gives items c, b, a.
        for (int i = array.length() - 1; i >= 0; i--) {
            items.add(new OrderItem(array.getJSONObject(i)));
        }
    }

    public List<IOrder> getItems() {
        return items;
    }

    /**
     * One order; every key is required.
     */
    static class OrderItem implements IOrder, Serializable {
        private final String id;
        private final TradeType side;
        private final double price;
        private final double avgPrice;
        private final OrderStatus state;
        private final Date createdAt;
        private final double volume;
        private final double remainingVolume;
        private final double executedVolume;

        /**
         * Side, state and creation time are converted through TradeType, OrderStatus and
         * FormatHelper; price, average price and the three volumes are stored as sent.
         */
        OrderItem(JSONObject obj) throws JSONException {
            id = obj.getString("id");
            side = TradeType.parse(obj.getString("side"));
            price = obj.getDouble("price");
            avgPrice = obj.getDouble("avg_price");
            state = OrderStatus.fromString(obj.getString("state"));
            createdAt = FormatHelper.parseIsoDateT(obj.getString("created_at"));
            volume = obj.getDouble("volume");
            remainingVolume = obj.getDouble("remaining_volume");
            executedVolume = obj.getDouble("executed_volume");
        }

        @Override
        public double getAveragePrice() {
            return avgPrice;
        }

        @Override
        public Date getDate() {
            return createdAt;
        }

        /**
         * The IOrder names map onto the reply's keys: filled is executed_volume, total is volume
         * and unfilled is remaining_volume.
         */
        @Override
        public double getFilledAmount() {
            return executedVolume;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public double getPrice() {
            return price;
        }

        @Override
        public OrderStatus getStatus() {
            return state;
        }

        @Override
        public double getTotalAmount() {
            return volume;
        }

        @Override
        public TradeType getTradeType() {
            return side;
        }

        @Override
        public double getUnfilledAmount() {
            return remainingVolume;
        }
    }
}
