/*
 * Keeps one NotificationListFragment per CoinType in a static map, creating it on first request
 * with the coin's enum name as its COIN_ARG argument and returning that same instance on every
 * later call.
 */
package com.privirex.app.fragment;

import android.os.Bundle;

import com.privirex.app.util.CoinType;

import java.util.HashMap;
import java.util.Map;

public class NotificationListFragmentFactory {
    private static Map<CoinType, NotificationListFragment> fragments = new HashMap<CoinType, NotificationListFragment>();

    public static NotificationListFragment getForCoin(CoinType coin) {
        if (!fragments.containsKey(coin)) {
            NotificationListFragment fragment = new NotificationListFragment();

            Bundle bundle = new Bundle();
            bundle.putString(NotificationListFragment.COIN_ARG, coin.name());
            fragment.setArguments(bundle);

            fragments.put(coin, fragment);
        }

        return fragments.get(coin);
    }
}
