/*
 * Drives phone binding in two user steps that share the three input fields filled in onCreate. The
 * send-code button checks the area code and number, then runs SendCodeRequest with the SMS verify
 * way. The bind button runs BindPhoneRequest with the typed code and the current area code and
 * number. Each request reports a Result, or null, to a SimpleAsyncTask listener on this activity.
 * The area code is read through getAreaCode at send time, so edits between the two steps take
 * effect.
 */
package com.privirex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.BindPhoneRequest;
import com.privirex.app.protocol.account.SendCodeRequest;
import com.privirex.app.protocol.common.VerifyWay;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.SimpleAsyncTask;

/**
 * Binds a phone number to the account: an SMS code is sent to the number, and the code, area code
 * and number are then sent to account/m_bind_phone. Finishes with RESULT_OK once bound.
 */
public class BindPhoneActivity extends BaseActivity {
    /**
     * Bound in onCreate and read by both click listeners, so no click can be handled before
     * onCreate has run.
     */
    private EditText areaCodeInput;
    private EditText phoneNumberInput;
    private EditText verifyCodeInput;

    /**
     * Plain start, so no caller sees the RESULT_OK set after a successful bind.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, BindPhoneActivity.class));
    }

    /**
     * The caller gets RESULT_OK in onActivityResult only when binding succeeded; leaving any other
     * way keeps Android's default RESULT_CANCELED.
     */
    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, BindPhoneActivity.class), requestCode);
    }

    public static void startForResult(Fragment fragment, int requestCode) {
        // The Intent is built from the fragment's host activity, so the fragment has to be
        // attached when this is called.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), BindPhoneActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        AppUtils.setupToolbar(this, R.string.bind_phone, true);

        areaCodeInput = (EditText) findViewById(R.id.area_code);
        phoneNumberInput = (EditText) findViewById(R.id.phone_number);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);
        ((Button) findViewById(R.id.send_code)).setOnClickListener(sendCodeListener);
        ((Button) findViewById(R.id.bind)).setOnClickListener(bindListener);
    }

    /**
     * The area code without its "+" (the requests add their own "00" prefix).
     */
    private String getAreaCode() {
        // Every "+" is removed, not just a leading one; for example " +86 " trims to "+86" and
        // becomes "86".
        return areaCodeInput.getText().toString().trim().replace("+", "");
    }

    View.OnClickListener sendCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String phone = phoneNumberInput.getText().toString().trim();
            // The area code is checked first, so when both fields are empty only the area-code
            // toast appears.
            if (AppUtils.isBlank(getAreaCode())) {
                AppUtils.showToast(BindPhoneActivity.this, R.string.msg_area_code_can_not_be_empty);
                return;
            }
            if (AppUtils.isBlank(phone)) {
                AppUtils.showToast(BindPhoneActivity.this, R.string.msg_phone_number_can_not_be_empty);
                return;
            }
            SendCodeRequest request = new SendCodeRequest();
            request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object data) {
                    Result result = (Result) data;
                    if (result == null) {
                        AppUtils.showToast(BindPhoneActivity.this, R.string.msg_send_code_failed);
                    } else if (result.isSuccess()) {
                        AppUtils.showToast(BindPhoneActivity.this, R.string.msg_send_code_success);
                        // Focus moves to the code field so the user can type the SMS code straight
                        // away.
                        verifyCodeInput.requestFocus();
                    } else {
                        // The message is concatenated directly after the failure text, with no
                        // separator added here.
                        AppUtils.showToast(BindPhoneActivity.this, getString(R.string.msg_send_code_failed) + result.getMsg());
                    }
                }
            });
            // Parameter order is verify way, area code, phone; getAreaCode is read again here
            // rather than reused from the check above.
            request.execute(String.valueOf(VerifyWay.SMS), getAreaCode(), phone);
        }
    };

    View.OnClickListener bindListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String code = verifyCodeInput.getText().toString().trim();
            // Only the code is checked here; a blank code just focuses its field with no toast,
            // and the area code and number go unchecked.
            if (AppUtils.isBlank(code)) {
                verifyCodeInput.requestFocus();
                return;
            }
            // Shown before the request starts and dismissed first in the callback on both
            // branches, so it never outlives the request's answer.
            final Dialog progressDialog = AppUtils.showProgressDialog(BindPhoneActivity.this, false);
            BindPhoneRequest request = new BindPhoneRequest();
            request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object data) {
                    AppUtils.dismissDialog(progressDialog);
                    Result result = (Result) data;
                    // Null and unsuccessful results both go to showResultError, which therefore
                    // receives a possibly null result.
                    if (result != null && result.isSuccess()) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        AppUtils.showResultError(BindPhoneActivity.this, R.string.bind_phone_fail, result);
                    }
                }
            });
            // The order here is code, area code, phone, which differs from the send-code order.
            request.execute(code, getAreaCode(), phoneNumberInput.getText().toString().trim());
        }
    };
}
