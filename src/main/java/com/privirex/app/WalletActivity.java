/*
 * Shows the wallet inside WalletFragment under a toolbar. The fragment is added only on a fresh
 * start, because after recreation the fragment manager restores it and adding it again would stack
 * a second copy.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.privirex.app.fragment.WalletFragment;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

public class WalletActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, WalletActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WalletFragment())
                    .commit();
        }
        AppUtils.setupToolbar(this, R.string.wallet, true);
    }

    /**
     * Back closes the activity directly, without going through the superclass handling.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
