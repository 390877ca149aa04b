/*
 * Hands out one cached StockListFragment per StockType. The fragment is created on the first
 * request, with the type's enum name stored under ARG_COIN. Every later call returns that same
 * instance.
 */
package com.privirex.app.fragment;

import android.os.Bundle;

import com.privirex.app.util.StockType;

import java.util.HashMap;
import java.util.Map;

public class StockListFragmentFactory {
	private static Map<StockType, StockListFragment> mInstances = new HashMap<StockType, StockListFragment>();

	public static StockListFragment newInstance(StockType stockType) {
		if (!mInstances.containsKey(stockType)) {
			StockListFragment fragment = new StockListFragment();
			Bundle args = new Bundle();
			args.putString(StockListFragment.ARG_COIN, stockType.name());
			fragment.setArguments(args);
			mInstances.put(stockType, fragment);
		}

		return mInstances.get(stockType);
	}
}
