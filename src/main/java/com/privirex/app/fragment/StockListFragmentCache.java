package com.privirex.app.fragment;

import android.os.Bundle;

import com.privirex.app.util.CoinType;

import java.util.HashMap;
import java.util.Map;

public class StockListFragmentCache {

    /**
     * One fragment per CoinType, kept for the life of the process. The stored name is read back
     * with CoinType.valueOf.
     */
    private static Map<CoinType, StockListFragment> fragmentCache = new HashMap<>();

    public static StockListFragment getStockListFragment(CoinType coinType2) {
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
