/*
 * Tab page with BTC, LTC and altcoin notification lists; getPageTitleIds and getFragments2 pair by
 * index, so their orders must match. getInstance keeps one instance in a static field.
 */
package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

import com.privirex.app.R;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.ViewPagerFragment;

public class NotificationTabFragment extends ViewPagerFragment {
    private static NotificationTabFragment instance = null;

    public static NotificationTabFragment getInstance() {
        if (instance == null) {
            instance = new NotificationTabFragment();
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_notification;
    }

    @Override
    protected int[] getPageTitleIds() {
        return new int[] { R.string.btc, R.string.ltc, R.string.altcoin };
    }

    @Override
    protected Fragment[] getFragments2() {
        // Adding a coin needs a matching title entry at the same position.
        return new Fragment[] {
                NotificationListFragmentFactory.getForCoin(CoinType.BTC),
                NotificationListFragmentFactory.getForCoin(CoinType.LTC),
                NotificationListFragmentFactory.getForCoin(CoinType.ALTCOIN)
        };
    }
}
