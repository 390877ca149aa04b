/*
 * Shows the trader list for one currency and trade type. launch puts the currency code and the
 * trade type's code into the intent, and onCreate copies both into the fragment's arguments under
 * the same keys before placing the fragment in the container.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privirex.app.fragment.ExchangeTraderListFragment;
import com.privirex.app.protocol.thirdparty.TradeType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

public class ExchangeTraderListActivity extends BaseActivity {
    public static void launch(Context context, String currencyCode, TradeType tradeType) {
        Intent intent = new Intent(context, ExchangeTraderListActivity.class);
        intent.putExtra("currency_code", currencyCode);
        intent.putExtra("trade_type", tradeType.getCode());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_trader_list);
        AppUtils.setupToolbar(this, R.string.title_activity_exchange_trader_list, true);

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment with its arguments, so it is not built again.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle arguments = new Bundle();
            arguments.putString("currency_code", intent.getStringExtra("currency_code"));
            // A missing trade type becomes the UNKNOWN code, and a missing currency code is passed
            // on as null.
            arguments.putInt("trade_type", intent.getIntExtra("trade_type", TradeType.UNKNOWN.getCode()));
            ExchangeTraderListFragment fragment = new ExchangeTraderListFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }
}
