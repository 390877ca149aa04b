/*
 * Shows the user's currently bound phone number and offers two exits. One replaces the binding by
 * passing the same phone and area code on to UnBindPhoneActivity and closing this screen. The
 * other opens customer service. The number arrives as intent extras that launch writes under the
 * keys "phone" and "areaCode".
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.protocol.privirex.CustomerServiceTask;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;

public class ReplaceBindPhoneActivity extends BaseActivity {

    private String phone;
    private String areaCode;

    @Bind(R.id.phone)
    TextView mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_replace_phone_bind);

        ButterKnife.bind(this);
        AppUtils.setupToolbar(this, R.string.title_activity_replace_bind,true);

        phone = getIntent().getStringExtra("phone");
        areaCode = getIntent().getStringExtra("areaCode");

        // Both extras must be non-empty for anything to be shown; if either is missing, mPhone
        // keeps its layout text. For example, areaCode "+1" and phone "5550100" appear as "+1",
        // then the R.string.space text, then "5550100".
        if (!AppUtils.isEmpty(phone) && !AppUtils.isEmpty(areaCode)) {
            mPhone.setText(areaCode + (getString(R.string.space)) + phone);
        }
    }

    @OnClick(R.id.unbind)
    public void onReplacePhoneBindClick(View view) {
        UnBindPhoneActivity.launch(this, phone, areaCode);
        // Finishing here means that leaving the unbind screen does not return to this one.
        finish();
    }

    @OnClick(R.id.phone_tip)
    public void onTipClick(View view) {
        AppUtils.startCustomerService(this, CustomerServiceTask.PURPOSE_EXCHANGE_CUSTOMER_SERVICE, null);
    }

    public static void launch(Context context, String phone, String areaCode) {
        Intent intent  = new Intent(context, ReplaceBindPhoneActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("areaCode", areaCode);

        context.startActivity(intent);
    }
}
