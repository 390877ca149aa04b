/*
 * Settings menu for the exchange feature. It binds three rows, and one click handler opens the
 * matching screen for payment settings, limit increase or trader settings, chosen by the tapped
 * view's id. The static start method opens this screen without extras.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

public class ExchangeSettingsActivity extends BaseActivity {

    @Bind(R.id.payment_setting)
    LinearLayout mPaymentSetting;
    @Bind(R.id.raise_the_limit)
    LinearLayout mRaiseTheLimit;
    @Bind(R.id.exchange_trader_setting)
    LinearLayout mExchangeTraderSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_setting);
        ButterKnife.bind(this);
        AppUtils.setupToolbar(this, R.string.title_activity_real_name_authentication, true);

    }

    /**
     * One handler serves all three rows; the switch on view id picks the destination screen.
     */
    @OnClick({R.id.payment_setting, R.id.raise_the_limit, R.id.exchange_trader_setting})
    public void onClick(View view) {
        // Any other id matches no case and does nothing.
        switch (view.getId()) {
            case R.id.payment_setting:
                ExchangePaymentSettingActivity.start(ExchangeSettingsActivity.this);
                break;
            case R.id.raise_the_limit:
                // Passes an empty string as the second argument to the limit screen.
                ImproveLimitationActivity.start(ExchangeSettingsActivity.this, "");
                break;
            case R.id.exchange_trader_setting:

                // This screen is opened through launch rather than a start method.
                ExchangeTraderSettingsActivity.launch(ExchangeSettingsActivity.this);
                break;
        }
    }

    /**
     * Opens this screen with no extras, since onCreate reads none.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ExchangeSettingsActivity.class);
        context.startActivity(intent);
    }
}
