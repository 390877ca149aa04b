/*
 * Screen for filing arbitration on an exchange order. start turns the apply result into JSON and
 * sends it with the order id as Intent extras; onCreate decodes both, shows the tip only when it
 * is not blank, and fills the reason spinner. Choosing the "other" reason reveals the free-text
 * field. Submit checks the contact field, and the free text when the reason is "other", then runs
 * ExchangeInitiateArbitrationTask and closes the screen on success.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeApplyArbitrationTask;
import com.privirex.app.protocol.privirex.ExchangeInitiateArbitrationTask;
import com.privirex.app.protocol.privirex.common.model.Reason;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.google.gson.Gson;

public class ExchangeRequestArbitrationActivity extends BaseActivity {

    @Bind(R.id.tip)
    TextView mTip;
    @Bind(R.id.reason_select)
    Spinner mReasonSelect;
    @Bind(R.id.content)
    EditText mContent;
    @Bind(R.id.contact)
    EditText mContact;

    /**
     * Decoded in onCreate from the "apply_result" extra; it supplies the tip and the spinner's
     * reasons.
     */
    private ExchangeApplyArbitrationTask.ExchangeApplyArbitrationResult applyResult;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_request_arbitration);
        ButterKnife.bind(this);
        // These extra keys must match the ones written in start, or the values read here come back
        // null.
        orderId = getIntent().getStringExtra("order_id");
        String daoJson = getIntent().getStringExtra("apply_result");
        // onCreate needs the JSON written by start: the tip and reasons are read from the decoded
        // object straight after.
        applyResult = new Gson().fromJson(daoJson, ExchangeApplyArbitrationTask.ExchangeApplyArbitrationResult.class);
        AppUtils.setupToolbar(this, R.string.title_activity_exchange_request_arbitration, true);

        String tip = applyResult.getTip();
        if (AppUtils.isBlank(tip)) {
            mTip.setVisibility(View.GONE);
        } else {
            mTip.setVisibility(View.VISIBLE);
            mTip.setText(tip);
        }

        // The casts to Reason in both handlers rely on this spinner holding Reason items.
        AppUtils.setSpinnerItems(this, mReasonSelect, applyResult.getReasons());
    }

    /**
     * Called through the binder's listener, also for the spinner's initial selection, so the
     * content field starts shown or hidden to match the first reason.
     */
    @OnItemSelected(R.id.reason_select)
    public void onReasonSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's current item rather than using the position argument.
        Reason reason = (Reason) mReasonSelect.getSelectedItem();
        if (Reason.isOtherReason(reason)) {
            mContent.setVisibility(View.VISIBLE);
            // Focus moves to the newly shown field so the user can type the reason at once.
            mContent.requestFocus();
        } else {
            mContent.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.submit)
    public void onSubmitClick() {
        final Reason reason = (Reason) mReasonSelect.getSelectedItem();
        String content = mContent.getText().toString();
        String contact = mContact.getText().toString();
        // Contact is checked before the reason text, so an empty contact is reported first even
        // when both are missing; each failure shows a toast, focuses the field and sends nothing.
        if (AppUtils.isBlank(contact)) {
            AppUtils.showToast(this, R.string.msg_contact_cannot_null);
            mContact.requestFocus();
            return;
        }
        // Free text is required only for the "other" reason; for any other reason an empty field
        // passes.
        if (Reason.isOtherReason(reason) && AppUtils.isBlank(content)) {
            AppUtils.showToast(this, R.string.msg_reason_cannot_null);
            mContent.requestFocus();
            return;
        }
        content = AppUtils.nullToEmpty(content);
        // The selected reason's id is sent with the order id, text and contact; the listener shows
        // the server's message on failure, and on success shows a toast and closes the screen.
        ExchangeInitiateArbitrationTask.execute(orderId, reason.getId(), content, contact, new OnTaskFinishedListener<Void>() {
            @Override
            public void onTaskFinished(int resultCode, String resultMessage, Void result) {
                if (Result.isFail(resultCode)) {
                    AppUtils.showToast(ExchangeRequestArbitrationActivity.this, resultMessage);
                } else {
                    AppUtils.showToast(ExchangeRequestArbitrationActivity.this, R.string.msg_success);
                    finish();
                }
            }
        }, this);
    }

    /**
     * Entry point for this screen. The result object travels as a JSON string under "apply_result"
     * and is decoded again in onCreate.
     */
    public static void start(Context activity, String orderId, ExchangeApplyArbitrationTask.ExchangeApplyArbitrationResult res) {
        Intent i = new Intent(activity, ExchangeRequestArbitrationActivity.class);
        i.putExtra("order_id", orderId);
        i.putExtra("apply_result", new Gson().toJson(res, ExchangeApplyArbitrationTask.ExchangeApplyArbitrationResult.class));
        activity.startActivity(i);
    }
}
