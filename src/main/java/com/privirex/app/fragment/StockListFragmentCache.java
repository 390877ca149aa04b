package com.privirex.app.fragment;

import android.os.Bundle;

import com.privirex.app.util.CoinType2;

import java.util.HashMap;
import java.util.Map;

public class StockListFragmentCache {

    /**
     * One fragment per CoinType2, kept for the life of the process. The stored name is later read
     * back as a CoinType, so the two enums' names must match.
     */
    private static Map<CoinType2, StockListFragment> fragmentCache = new HashMap<>();

    public static StockListFragment getStockListFragment(CoinType2 coinType2) {
        if (!fragmentCache.containsKey(coinType2)) {
            StockListFragment fragment = new StockListFragment();
            Bundle args = new Bundle();

            args.putString(StockListFragment.ARG_COIN, coinType2.name());
            fragment.setArguments(args);

            fragmentCache.put(coinType2, fragment);
        }

        return fragmentCache.get(coinType2);
    }
}
