/*
 * Displays a static settings layout and sets up its toolbar through AppUtils; the activity holds
 * no state and handles no input of its own.
 */
package com.privirex.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privirex.app.util.AppUtils;

public class ReceiveCoinSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_coin_settings);
        AppUtils.setupToolbar(this, R.string.title_activity_user_panel, true);
    }
}
