/*
 * Supplies the main screen's layout and maps each tab id to the shared instance of that tab's page
 * fragment.
 */
package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

import com.privirex.app.R;
import com.privirex.app.util.ToggleTabFragment;

public class MainTabFragment extends ToggleTabFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected Fragment createFragment(int id) {
        // Stays null for any id other than the five tab ids, so an unknown id yields null.
        Fragment fragment = null;
        switch (id) {
            case R.id.price:
                fragment = PriceFragment.getInstance();
                break;
            case R.id.news:
                fragment = NewsTabFragment.getInstance();
                break;
            case R.id.exchange:
                fragment = ExchangeFragment.getInstance();
                break;
            case R.id.mining:
                fragment = MiningFragment.getInstance();
                break;
            case R.id.more:
                fragment = MoreFragment.getInstance();
                break;
            default:
                break;
        }
        return fragment;
    }

}
