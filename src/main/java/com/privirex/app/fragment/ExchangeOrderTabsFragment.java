/*
 * Shows the unfinished and closed order lists for one trade type as two pages, with the type and
 * status read from the fragment arguments. Once the activity is created, it opens the page that
 * matches the requested status. The child lists report their counts back through
 * updateBadgeCounts.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.privirex.app.R;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.ViewPagerFragment;

public class ExchangeOrderTabsFragment extends ViewPagerFragment {
    /**
     * Both fields stay UNKNOWN when no arguments were given. In that case no page is selected and
     * the children get the UNKNOWN trade type.
     */
    private ExchangeOrderStatus orderStatus = ExchangeOrderStatus.UNKNOWN;
    private TradeType tradeType = TradeType.UNKNOWN;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null) {
            orderStatus = ExchangeOrderStatus.fromId(bundle.getInt(ExchangeOrderListFragment.STATE_KEY));
            tradeType = TradeType.fromCode(bundle.getInt(ExchangeOrderListFragment.TRADE_TYPE_KEY));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_exchange_order;
    }

    @Override
    protected int[] getPageTitleIds() {
        return new int[]{
                R.string.exchange_unfinished,
                R.string.exchange_closed
        };
    }

    @Override
    protected Fragment[] getFragments2() {
        // Page 0 is the unfinished list and page 1 is the closed list, which matches the titles
        // and the indexes used in onActivityCreated.
        return new Fragment[]{
                createOrderListFragment(tradeType, ExchangeOrderStatus.UNFINISHED),
                createOrderListFragment(tradeType, ExchangeOrderStatus.CLOSED)
        };
    }

    private ExchangeOrderListFragment createOrderListFragment(TradeType tradeType, ExchangeOrderStatus orderStatus) {
        ExchangeOrderListFragment fragment = new ExchangeOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ExchangeOrderListFragment.STATE_KEY, orderStatus.getId());
        bundle.putInt(ExchangeOrderListFragment.TRADE_TYPE_KEY, tradeType.getCode());
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Page selection waits until the activity is created. Any status other than UNFINISHED or
        // CLOSED leaves the pager on its default page.
        switch (orderStatus) {
            case UNFINISHED:
                selectPage(0);
                break;
            case CLOSED:
                selectPage(1);
                break;
            default:
                break;
        }
    }

    /**
     * Called by a child ExchangeOrderListFragment after each successful first-page load, with the
     * counts from that reply.
     */
    public void updateBadgeCounts(int orderCount, int messageCount) {
        setTipState(2, messageCount);
        setTipState(0, orderCount);
    }
}
