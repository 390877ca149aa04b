/*
 * Extends Result with a page of bills parsed from "data.list", plus the balance and an optional
 * address.
 */
package com.privirex.app.protocol.asset;

import com.privirex.app.protocol.Result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillList extends Result {
	private List<Bill> bills = new ArrayList<Bill>();

	public final String address;
	public final Double balance;

	public BillList(String response) throws JSONException {
		super(response);

		// "list" and "balance" are required, so a reply without "data" content makes this
		// constructor throw; a missing address becomes "".
		JSONObject data = getData();

		JSONArray list = data.getJSONArray("list");
		for(int i = 0 ; i<list.length();i++){
			Bill bill = new Bill(list.getJSONObject(i));
			bills.add(bill);
		}
		// Filled from getDouble, so it is never null here despite the boxed type.
		this.balance = data.getDouble("balance");
		this.address = data.optString("address");
	}

	public int getBillCount() {
		return bills.size();
	}
	public Bill getBill(int i) {
		return bills.get(i);
	}
}
