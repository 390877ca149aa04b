/*
 * Keeps one TickerListFragment per coin type in a static map, creating it through newInstance on
 * first request and returning that same instance afterwards.
 */
package com.privirex.app.fragment;

import com.privirex.app.util.CoinType;

import java.util.HashMap;
import java.util.Map;

public class TickerFragmentCache {

	private static Map<CoinType,TickerListFragment> fragments = new HashMap<CoinType,TickerListFragment>();
	
	public static TickerListFragment getFragment(CoinType coin){
		if(!fragments.containsKey(coin)){
			fragments.put(coin, TickerListFragment.newInstance(coin));
		}
		return fragments.get(coin);
	}
}
