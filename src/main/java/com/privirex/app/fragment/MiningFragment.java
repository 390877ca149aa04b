/*
 * Sets up the mining screen as a two-page pager, BTC first and LTC second, with page fragments
 * from PoolFragmentFactory. On every start it swaps the toolbar content for the logo layout.
 */
package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.MiningType;
import com.privirex.app.util.ViewPagerFragment;

public class MiningFragment extends ViewPagerFragment {

    private static MiningFragment instance;

    public static MiningFragment getInstance() {
        // Created on the first call and reused after that, so every caller gets the same
        // MiningFragment.
        if (instance == null) {
            instance = new MiningFragment();
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mining;
    }

    @Override
    protected int[] getPageTitleIds() {
        // Titles pair with getFragments2 by index. Reordering one array without the other would
        // put a title over the wrong pool page.
        return new int[] {R.string.btc, R.string.ltc};
    }

    @Override
    protected Fragment[] getFragments2() {
        return new Fragment[] {
                PoolFragmentFactory.getPoolFragment(MiningType.BTC),
                PoolFragmentFactory.getPoolFragment(MiningType.LTC)
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the logo toolbar is restored each time this fragment becomes
        // visible again.
        AppUtils.replaceViewWithLayout(getActivity().getLayoutInflater(), getActivity(), R.id.toolbar_content, R.layout.toolbar_content_logo);
    }

}
