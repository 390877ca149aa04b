/*
 * Collects a verification code from the user and returns it to the caller as the "code" extra with
 * RESULT_OK. A resend link asks the server for a new code. A Handler-driven countdown keeps the
 * link disabled for sixty seconds after the screen opens and after each successful resend.
 * Optional area and phone extras from the launcher are passed on to the resend request.
 */
package com.privirex.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.SendCodeRequest;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.SimpleAsyncTask;

public class VerifyCodeActivity extends BaseActivity {
    private RadioGroup verifyWays;
    private EditText codeInput;
    private Button verifyButton;
    private TextView resendButton;
    private String phoneNumber;
    private Handler handler = new Handler();
    /**
     * Seconds left before resend is allowed again. startCountdown resets it to 60, and
     * countdownRunnable counts it down.
     */
    private int countdownSeconds;
    private String area;

    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The check happens before the decrement. Starting from 60, the first tick shows 59
            // and the tick at 1 shows 0. The next tick sees 0, fails the check and re-enables the
            // link, roughly sixty seconds after the start.
            if (countdownSeconds-- > 0) {
                resendButton.setEnabled(false);
                resendButton.setText(String.format(getString(R.string.msg_wait_xx_seconds), countdownSeconds));
                handler.postDelayed(countdownRunnable, 1000L);
            } else {
                resendButton.setEnabled(true);
                resendButton.setText(R.string.resend);
            }
        }
    };

    /**
     * Passes null extras, so resend sends only the verify way.
     */
    public static void start(Activity activity, int requestCode){

        start(activity, requestCode, null, null);
    }

    public static void start(Activity activity, int requestCode, String area, String phoneNumber){
        final Intent intent = new Intent(activity, VerifyCodeActivity.class);
        // Blank values are left out, so onCreate reads null for them and resend falls back to the
        // single-argument request.
        if (!AppUtils.isBlank(area)){
            intent.putExtra("area",area);
        }

        if (!AppUtils.isBlank(phoneNumber)){
            intent.putExtra("phone_number", phoneNumber);
        }

        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result is delivered to the fragment's onActivityResult. No area or phone is passed.
     */
    public static void start(Fragment fragment, int requestCode) {
        final Intent intent = new Intent(fragment.getActivity(), VerifyCodeActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_verify_code);

        area = getIntent().getStringExtra("area");
        phoneNumber = getIntent().getStringExtra("phone_number");
        verifyWays = (RadioGroup) findViewById(R.id.verify_ways);
        codeInput = (EditText) findViewById(R.id.code);
        verifyButton = (Button) findViewById(R.id.verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String inputCode = codeInput.getText().toString();
                // A blank code is rejected here, so callers only ever receive a non-blank "code"
                // extra.
                if (AppUtils.isBlank(inputCode)) {
                    AppUtils.showToast(VerifyCodeActivity.this, R.string.msg_validation_code_can_not_none);
                } else {
                    final Intent data = new Intent();
                    data.putExtra("code", inputCode);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
        resendButton = (TextView) findViewById(R.id.resend);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SendCodeRequest request = new SendCodeRequest();
                final AlertDialog progressDialog = AppUtils.showProgressDialog(VerifyCodeActivity.this, false);
                request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(Object resultObject) {
                        AppUtils.dismissDialog(progressDialog);
                        final Result result = (Result) resultObject;
                        if (result == null) {
                            AppUtils.showToast(VerifyCodeActivity.this, R.string.msg_send_code_failed);
                        } else if (result.isSuccess()) {
                            AppUtils.showToast(VerifyCodeActivity.this, R.string.msg_send_code_success);
                            startCountdown();
                        } else {
                            AppUtils.showToast(VerifyCodeActivity.this, getString(R.string.msg_send_code_failed) + result.getMsg());
                        }
                    }
                });

                // Both area and phone are needed to send the three-argument request. If either is
                // missing, only the verify way is sent.
                if (!AppUtils.isBlank(area) && !AppUtils.isBlank(phoneNumber)){
                    request.execute(selectedVerifyWay(), area, phoneNumber);
                }else {
                    request.execute(selectedVerifyWay());
                }

            }
        });

        AppUtils.setupToolbar(this, R.string.verify, true);
        // Starting the countdown on create blocks resend for the first sixty seconds, on the
        // assumption that the code was just sent.
        startCountdown();
    }

    private void startCountdown() {
        // Resend is disabled while a countdown runs, so this is never reached with a tick still
        // pending, and only one tick chain exists at a time.
        countdownSeconds = 60;
        handler.post(countdownRunnable);
    }

    private String selectedVerifyWay() {
        // The checked radio button's tag carries the verify-way string that the request sends.
        return AppUtils.getCheckedRadioButton(verifyWays).getTag().toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreenView(AnalyticsTracker.verifyCode);
    }

    @Override
    protected void onDestroy() {
        // Removes any pending tick so the runnable does not touch the views after the activity is
        // destroyed.
        handler.removeCallbacks(countdownRunnable);
        super.onDestroy();
    }
}
