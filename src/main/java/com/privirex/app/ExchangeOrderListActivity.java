/*
 * Hosts the exchange-order tabs fragment in R.id.container. start stores the trade type code and
 * the order status id under the fragment's own keys, and onCreate passes the whole extras bundle
 * unchanged as the fragment's arguments.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privirex.app.fragment.ExchangeOrderListFragment;
import com.privirex.app.fragment.ExchangeOrderTabsFragment;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderStatus;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

/**
 * Thin host for ExchangeOrderTabsFragment: the user's orders of one trade type, opened on the
 * page of the given status.
 */
public class ExchangeOrderListActivity extends BaseActivity {
    /**
     * The extra keys are the list fragment's constants, so the values arrive under the names the
     * fragment reads. Both arguments must be non-null, since getCode and getId are called on them.
     */
    public static void start(Context context, TradeType tradeType, ExchangeOrderStatus orderStatus) {
        Intent intent = new Intent(context, ExchangeOrderListActivity.class);
        intent.putExtra(ExchangeOrderListFragment.TRADE_TYPE_KEY, tradeType.getCode());
        intent.putExtra(ExchangeOrderListFragment.STATE_KEY, orderStatus.getId());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_order_list);

        // Only on first creation; after recreation the restored fragment is already there.
        if (savedInstanceState == null) {
            ExchangeOrderTabsFragment fragment = new ExchangeOrderTabsFragment();
            // The intent's extras are forwarded unchanged, so any extra added in start also
            // reaches the fragment.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }

        // The toolbar is set on every creation, including recreation, where the fragment is not
        // added again.
        AppUtils.setupToolbar(this, R.string.title_activity_exchange_order_list, true);
    }
}
