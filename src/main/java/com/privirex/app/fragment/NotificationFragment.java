/*
 * Builds a tabbed page of notification lists with one tab each for BTC, LTC and altcoin, by
 * handing a layout, tab titles and per-coin child fragments to the ViewPagerFragment base.
 */
package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

import com.privirex.app.R;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.ViewPagerFragment;

public class NotificationFragment extends ViewPagerFragment {

    private static NotificationFragment mInstance;

    /**
     * Creates the fragment lazily on the first call and returns that same object on later calls,
     * so every caller shares one instance and its state.
     */
    public static NotificationFragment getInstance() {
        if (mInstance == null) {
            mInstance = new NotificationFragment();
        }
        return mInstance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    protected int[] getPageTitleIds() {
        // Titles are listed in the same order as the fragments in getFragments2(): BTC, LTC, then
        // altcoin.
        return new int[] {R.string.btc, R.string.ltc, R.string.altcoin};
    }

    @Override
    protected Fragment[] getFragments2() {
        return new Fragment[] {
                NotificationListFragmentFactory.getForCoin(CoinType.BTC),
                NotificationListFragmentFactory.getForCoin(CoinType.LTC),
                NotificationListFragmentFactory.getForCoin(CoinType.ALTCOIN)
        };
    }

}
