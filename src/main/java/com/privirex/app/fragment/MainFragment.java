/*
 * Supplies the main layout and, for each toggle button id, its fragment: shared instances for
 * price, news and mining, a new trade list each time, and null otherwise.
 */
package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

import com.privirex.app.R;
import com.privirex.app.util.ToggleButtonGroupFragment;

public class MainFragment extends ToggleButtonGroupFragment {
	@Override
	protected int getLayoutId() {
		return R.layout.fragment_main;
	}

	@Override
	protected Fragment getFragment(int buttonId) {
		switch (buttonId) {
		case R.id.price:
			return PriceFragment.getInstance();

		case R.id.news:
			return NewsFragment.getInstance();

		case R.id.mining:
			return MiningFragment.getInstance();

		case R.id.trade:
			return new TradeMarketListFragment();

		default:
			return null;
		}
	}
}
