/*
 * Parses a getOrders reply into Order objects. The base Result reads any error object first, then
 * each entry of result.order is read field by field into a new Order. That Order gets an
 * OrderDetail built from its details text, or an empty one.
 */
package com.privirex.app.protocol.thirdparty.btcchina;

import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.OrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.Misc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Orders extends Result implements Serializable {

	private List<Order> mItems = new ArrayList<Order>();

	public Orders(String json) throws JSONException {
		super(json);

		JSONObject jsonObj = new JSONObject(json);
		// getJSONObject and getJSONArray throw JSONException when result or order is missing, so a
		// reply without them makes this constructor throw instead of returning a failed Result.
		JSONArray jsonOrders = jsonObj.getJSONObject("result").getJSONArray("order");
		for (int i = 0; i < jsonOrders.length(); ++i) {

			JSONObject jsonOrder = jsonOrders.getJSONObject(i);
			Order order = new Order();
			order.id = jsonOrder.getLong("id");
			order.type = TradeType.parse(jsonOrder.getString("type"));
			order.price = jsonOrder.getDouble("price");
			order.currency = CurrencyType.fromString(jsonOrder.getString("currency"));
			order.amount = jsonOrder.getDouble("amount");
			order.amount_original = jsonOrder.getDouble("amount_original");
			// The date arrives as a numeric timestamp and is converted by Misc.timeStampToDate.
			order.date = Misc.timeStampToDate(jsonOrder.getLong("date"));
			order.status = OrderStatus.fromString(jsonOrder.getString("status"));

			// When the details key is absent, an empty OrderDetail is attached so that
			// getAveragePrice on the Order never meets a null detail.
			String jsonDetail = jsonOrder.optString("details", null);
			if (jsonDetail == null) {
				order.detail = new OrderDetail();
			} else {
				order.detail = new OrderDetail(jsonDetail);
			}

			mItems.add(order);
		}
	}

	public List<Order> getItems() {
		return mItems;
	}

	public int count() {
		return mItems.size();
	}

	public Order get(int index) {
		return mItems.get(index);
	}
}
