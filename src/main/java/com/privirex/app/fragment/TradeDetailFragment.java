/*
 * A pager screen for one market id, with four pages in order: quotation, buy, sell and unfilled
 * orders. As the OnExchangeData listener, it sends data from its child pages to the buy page
 * (index 1) or the sell page (index 2). A selected order switches to that page and fills its
 * fields, while balance and order-book updates reach the page without switching. Back presses
 * first close a visible keypad, and the options menu opens the transaction-record and
 * trade-account screens for the same market.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.privirex.app.R;
import com.privirex.app.TradeAccountActivity;
import com.privirex.app.TransactionRecordActivity;
import com.privirex.app.customview.CustomViewPager;
import com.privirex.app.protocol.thirdparty.BalanceItem;
import com.privirex.app.protocol.thirdparty.CurrencyType;
import com.privirex.app.protocol.thirdparty.IOrderBook;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.ViewPagerFragment;

import java.util.Map;

public class TradeDetailFragment extends ViewPagerFragment implements BuySellFragment.OnExchangeData {
	/**
	 * Read from the arguments in onCreate and passed to every child page and launched activity; it
	 * stays null if no arguments were set.
	 */
	private String mMarketId;

	public static TradeDetailFragment newInstance(String marketId) {
		TradeDetailFragment fragment = new TradeDetailFragment();
		Bundle args = new Bundle();
		// The key must match the one read back in onCreate.
		args.putString("market_id", marketId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_trade_detail;
	}

	@Override
	protected int[] getPageTitleIds() {
		// The order must match getFragments2, since each title labels the page at the same index.
		int[] color_tabs = { R.string.trade_quotation, R.string.trade_buy, R.string.trade_sell, R.string.trade_unfilled };
		return color_tabs;
	}

	@Override
	protected Fragment[] getFragments2() {
		// Indices 1 and 2 must stay the buy and sell pages, because the OnExchangeData callbacks
		// below address them by those numbers.
		Fragment[] fragments = { QuotationsFragment.newInstance(mMarketId),
				BuySellFragment.newInstance(mMarketId, TradeType.BUY),
				BuySellFragment.newInstance(mMarketId, TradeType.SELL), OrderManagementFragment.newInstance(mMarketId) };
		return fragments;
	}

	@Override
	public void onSelectOrder(TradeType dest, double price, double amount) {
		Fragment targetFrag = null;
		if (dest.equals(TradeType.BUY)) {
			targetFrag = selectPage(1);
		} else {
			targetFrag = selectPage(2);
		}

		// selectPage may yield null or a page that is not a BuySellFragment; in either case
		// nothing is filled.
		if (targetFrag != null && targetFrag instanceof BuySellFragment) {
			BuySellFragment buySellFragment = (BuySellFragment) targetFrag;
			buySellFragment.fillFields(price, amount);
		}
	}

	@Override
	public void onUpdateBalance(TradeType dest, Map<CurrencyType, BalanceItem> balance) {
		Fragment targetFrag = null;
		if (dest.equals(TradeType.BUY)) {
			targetFrag = getFragment(1);
		} else {
			targetFrag = getFragment(2);
		}

		if (targetFrag != null && targetFrag instanceof BuySellFragment) {
			BuySellFragment buySellFragment = (BuySellFragment) targetFrag;
			buySellFragment.refreshBalance(balance);
		}

	}

	@Override
	public void onUpdateOrderBook(TradeType dest, IOrderBook orderBook) {
		Fragment targetFrag = null;
		if (dest.equals(TradeType.BUY)) {
			targetFrag = getFragment(1);
		} else {
			targetFrag = getFragment(2);
		}

		if (targetFrag != null && targetFrag instanceof BuySellFragment) {
			BuySellFragment buySellFragment = (BuySellFragment) targetFrag;
			buySellFragment.refreshOrderBook(orderBook);
		}

	}

	/**
	 * Returns true only when the current page had a visible keypad and it was just hidden, so the
	 * caller can treat the back press as consumed. Otherwise it returns false and leaves back
	 * handling to the caller.
	 */
	public boolean onBackPressed() {
		boolean used = false;
		Fragment currentFrag = getCurrentFragment();
		if (currentFrag.getView() != null) {
			View keypadView = currentFrag.getView().findViewById(R.id.keypad);
			if (keypadView != null && keypadView.getVisibility() == View.VISIBLE) {
				keypadView.setVisibility(View.INVISIBLE);
				// Paging is turned back on once the keypad is gone.
				setSwipeEnabled(true);
				used = true;
			}
		}

		return used;
	}

	public void setSwipeEnabled(boolean enabled) {
		// Only a CustomViewPager can toggle paging; any other pager type is left unchanged.
		if (viewPager instanceof CustomViewPager) {
			((CustomViewPager) viewPager).setPagingEnabled(enabled);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mMarketId = getArguments().getString("market_id");
		}

		// Without this, onCreateOptionsMenu is not called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.trade_detail, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.transaction_record) {
			TransactionRecordActivity.startActivity(getActivity(), mMarketId);
		} else if (id == R.id.trade_account) {
			TradeAccountActivity.startActivity(getActivity(), mMarketId);
		}

		// Returns true for every item, including ids that match neither branch.
		return true;
	}
}
