/*
 * Shows a screen under the real-name authentication title with an optional tip message. Callers
 * pass the tip through start, which stores it as an intent extra that onCreate reads back.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;

public class KycWaitActivity extends BaseActivity {

    @Bind(R.id.tip)
    TextView mTip;

    private String tipText;

    /**
     * Extra key: start writes it and onCreate reads it.
     */
    private static String EXTRA_TIP = "TIP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kyc_wait);
        ButterKnife.bind(this);

        AppUtils.setupToolbar(KycWaitActivity.this, R.string.title_activity_real_name_authentication,true);

        tipText = getIntent().getStringExtra(EXTRA_TIP);
        // A blank or missing tip leaves the layout's own text in place.
        if(!AppUtils.isBlank(tipText)){
            mTip.setText(tipText);
        }

    }

    public static void start(Context context, String tip) {
        Intent intent = new Intent(context, KycWaitActivity.class);
        intent.putExtra(EXTRA_TIP,tip);
        context.startActivity(intent);
    }
}
