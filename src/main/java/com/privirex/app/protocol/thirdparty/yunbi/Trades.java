/*
 * Parses the member's trades reply into ITransaction items. Result reads any error object first,
 * then the body is read as an array. An object body therefore throws JSONException, as does a
 * trade missing a required key.
 */
package com.privirex.app.protocol.thirdparty.yunbi;

import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.ITransaction;
import com.privirex.app.protocol.thirdparty.TransactionType;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member's trades, a JSON array, for the older trading screens, in reply order.
 */
public class Trades extends Result {
    private List<ITransaction> items = new ArrayList<ITransaction>();

    public Trades(String json) throws JSONException {
        super(json);
        JSONArray array = new JSONArray(json);
        // Kept in the array's order, unlike Orders, which reverses it.
        for (int i = 0; i < array.length(); i++) {
            items.add(new TradeItem(array.getJSONObject(i)));
        }
    }

    public List<ITransaction> getItems() {
        return items;
    }

    /**
     * One trade; "id", "price", "volume", "created_at" and "side" are required.
     */
    static class TradeItem implements ITransaction, Serializable {
        private final String id;
        private final double price;
        private final double volume;
        private final Date createdAt;
        private final TransactionType side;

        TradeItem(JSONObject obj) throws JSONException {
            id = obj.getString("id");
            price = obj.getDouble("price");
            volume = obj.getDouble("volume");
            createdAt = FormatHelper.parseIsoDateT(obj.getString("created_at"));
            // The side text is converted by TransactionType.fromString and handed out by getType.
            side = TransactionType.fromString(obj.getString("side"));
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Date getDate() {
            return createdAt;
        }

        @Override
        public TransactionType getType() {
            return side;
        }

        /**
         * CNY gives the quote value, price times volume; any other currency the volume.
         */
        @Override
        public double getAmount(CurrencyType currencyType) {
            // For example price 3000 and volume 0.5 give 1500 for CNY and 0.5 for any other
            // currency.
            if (currencyType.equals(CurrencyType.CNY)) {
                return price * volume;
            }
            return volume;
        }
    }
}
