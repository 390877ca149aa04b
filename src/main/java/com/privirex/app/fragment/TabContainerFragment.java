package com.privirex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.privirex.app.R;
import com.privirex.app.protocol.thirdparty.AssetBalance;
import com.privirex.app.protocol.thirdparty.Currency2;
import com.privirex.app.protocol.thirdparty.OrderBook;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.ViewPagerFragment;

import java.util.Map;

/**
 * Trading pages of a bound market: buy, sell and the market's orders. The market id comes from
 * the arguments, keyed "market_id" as in TradeFragment and OrderListFragment.
 */
public class TabContainerFragment extends ViewPagerFragment implements TradeFragment.TradeCallback {

    public static TabContainerFragment newInstance(String marketId) {
        TabContainerFragment fragment = new TabContainerFragment();
        Bundle args = new Bundle();
        args.putString("market_id", marketId);
        fragment.setArguments(args);
        return fragment;
    }

    private String getMarketId() {
        return getArguments() == null ? null : getArguments().getString("market_id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab_container;
    }

    @Override
    protected int[] getPageTitleIds() {
        // Titles pair by index with getFragments2.
        return new int[] {R.string.trade_buy, R.string.trade_sell, R.string.trade_unfilled};
    }

    @Override
    protected Fragment[] getFragments2() {
        String marketId = getMarketId();
        return new Fragment[] {
                TradeFragment.newInstance(marketId, TradeType.BUY),
                TradeFragment.newInstance(marketId, TradeType.SELL),
                OrderListFragment.newInstance(marketId)
        };
    }

    /**
     * The trade page of a type, when its view is there; pages follow TradeType.toIndex.
     */
    private TradeFragment getTradePage(TradeType type) {
        Fragment page = getFragment(TradeType.toIndex(type));
        return page instanceof TradeFragment && page.getView() != null ? (TradeFragment) page : null;
    }

    /**
     * A level picked on one trade page fills the form of the other, which is shown.
     */
    @Override
    public void onPriceSelected(TradeType type, double price, double amount) {
        TradeFragment page = getTradePage(type);
        if (page != null) {
            selectPage(TradeType.toIndex(type));
            page.prefillOrder(price, amount);
        }
    }

    /**
     * What one trade page loaded is shown on the other page too.
     */
    @Override
    public void onDepthUpdated(TradeType type, OrderBook orderBook) {
        TradeFragment page = getTradePage(type);
        if (page != null) {
            page.updateDepth(orderBook);
        }
    }

    @Override
    public void onBalancesUpdated(TradeType type, Map<Currency2, AssetBalance> balances) {
        TradeFragment page = getTradePage(type);
        if (page != null) {
            page.updateBalances(balances);
        }
    }

    /**
     * The trade pages hide the tabs while their keypad is open.
     */
    public void setTabsVisible(boolean visible) {
        if (tabGroup != null) {
            tabGroup.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Back first pops a page that the child fragments pushed; returns false when there is none.
     */
    public boolean handleBackPressed() {
        if (isAdded() && getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStack();
            return true;
        }
        return false;
    }
}
