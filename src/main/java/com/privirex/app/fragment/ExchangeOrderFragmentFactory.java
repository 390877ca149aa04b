/*
 * Builds an ExchangeOrderListFragment whose arguments carry the order status id and trade type
 * code under the keys that the list fragment's onCreate reads back.
 */
package com.privirex.app.fragment;

import android.os.Bundle;

import com.privirex.app.protocol.privirex.common.model.ExchangeOrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;

public class ExchangeOrderFragmentFactory {
    public static ExchangeOrderListFragment createOrderFragment(TradeType tradeType, ExchangeOrderStatus orderStatus) {
        ExchangeOrderListFragment fragment = new ExchangeOrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ExchangeOrderListFragment.STATE_KEY, orderStatus.getId());
        bundle.putInt(ExchangeOrderListFragment.TRADE_TYPE_KEY, tradeType.getCode());
        fragment.setArguments(bundle);

        return fragment;
    }
}
