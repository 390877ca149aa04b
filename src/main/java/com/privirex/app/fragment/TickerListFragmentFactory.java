/*
 * Caches one TickerListFragment per CoinType in a static map. The fragment is built through
 * TickerListFragment.newInstance only on the first request, and later calls return that same
 * object.
 */
package com.privirex.app.fragment;

import com.privirex.app.util.CoinType;

import java.util.HashMap;
import java.util.Map;

public class TickerListFragmentFactory {
	private static Map<CoinType, TickerListFragment> mInstances = new HashMap<CoinType, TickerListFragment>();

	public static TickerListFragment newInstance(CoinType coin) {
		if (!mInstances.containsKey(coin)) {
			mInstances.put(coin, TickerListFragment.newInstance(coin));
		}
		return mInstances.get(coin);
	}

}
