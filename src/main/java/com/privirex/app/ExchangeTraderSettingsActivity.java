/*
 * Hosts the trader settings fragment in its container under a toolbar with the settings title;
 * launch starts it with no extras.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privirex.app.fragment.TraderSettingsFragment;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

public class ExchangeTraderSettingsActivity extends BaseActivity {
    public static void launch(Context context) {
        Intent intent = new Intent(context, ExchangeTraderSettingsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_trader_settings);

        // Added only on first creation, since a recreated activity gets its fragment back from
        // saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new TraderSettingsFragment())
                    .commit();
        }

        AppUtils.setupToolbar(this, R.string.title_activity_exchange_trader_setting, true);
    }
}
