/*
 * Shows trader setting lists for buying and selling as two pages, and passes every activity result
 * it receives on to each of its child fragments.
 */
package com.privirex.app.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.ViewPagerFragment;

import java.util.List;

public class TraderSettingsFragment extends ViewPagerFragment {
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_trader_settings;
    }

    @Override
    protected int[] getPageTitleIds() {
        return new int[]{
                R.string.trade_buy,
                R.string.trade_sell
        };
    }

    @Override
    protected Fragment[] getFragments2() {
        return new Fragment[]{
                ExchangeTraderSettingListFragment.newInstance(TradeType.BUY),
                ExchangeTraderSettingListFragment.newInstance(TradeType.SELL)
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager fragmentManager = getChildFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // Every child gets every result, whatever the request code, so each page must ignore
        // request codes that are not its own.
        for (Fragment fragment : fragments) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
