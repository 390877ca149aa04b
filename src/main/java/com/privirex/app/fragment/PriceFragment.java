/*
 * Hosts a pager of four price pages, a custom ticker list and cached ticker fragments for BTC, LTC
 * and the altcoin group, kept as one lazily created static instance. On start it swaps the toolbar
 * content for the logo layout.
 */
package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CoinType;
import com.privirex.app.util.ViewPagerFragment;

public class PriceFragment extends ViewPagerFragment {
    private static PriceFragment instance;

    public static PriceFragment getInstance() {
        if (instance == null) {
            instance = new PriceFragment();
        }

        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_price;
    }

    @Override
    protected int[] getPageTitleIds() {
        return new int[] { R.string.custom, R.string.btc, R.string.ltc, R.string.altcoin };
    }

    @Override
    protected Fragment[] getFragments2() {
        // Pages pair by position with getPageTitleIds; a new TickerListFragment2 is built on each
        // call, while the coin pages come from TickerFragmentCache.
        return new Fragment[] {    new TickerListFragment2(),
                                   TickerFragmentCache.getFragment(CoinType.BTC),
                                   TickerFragmentCache.getFragment(CoinType.LTC),
                                   TickerFragmentCache.getFragment(CoinType.ALTCOIN) };
    }

    @Override
    public void onStart() {
        super.onStart();

        AppUtils.replaceViewWithLayout(getActivity().getLayoutInflater(), getActivity(), R.id.toolbar_content,
                R.layout.toolbar_content_logo);
    }
}
