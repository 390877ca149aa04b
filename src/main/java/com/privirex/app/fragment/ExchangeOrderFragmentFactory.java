package com.privirex.app.fragment;

import android.os.Bundle;

import com.privirex.app.protocol.privirex.common.model.ExchangeOrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds an order list fragment with the same arguments as ExchangeOrderTabsFragment uses.
 */
public class ExchangeOrderFragmentFactory {
    private static Map<ExchangeOrderStatus, ExchangeOrderListFragment> orderFragmentCache = new HashMap<>();

    public static ExchangeOrderListFragment createOrderFragment(TradeType tradeType, ExchangeOrderStatus orderStatus) {
        ExchangeOrderListFragment fragment = new ExchangeOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ExchangeOrderListFragment.STATE_KEY, orderStatus.getId());
        bundle.putInt(ExchangeOrderListFragment.TRADE_TYPE_KEY, tradeType.getCode());
        fragment.setArguments(bundle);

        // The cache key is the status alone. The entry is taken out again before returning, so
        // no fragment is kept past this call, and the fragment just created is what gets
        // returned.
        orderFragmentCache.put(orderStatus, fragment);

        return orderFragmentCache.remove(orderStatus);
    }
}
