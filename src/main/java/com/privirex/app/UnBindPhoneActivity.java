/*
 * Runs the phone-unbinding step. The user picks a verification way from a radio group and requests
 * a code, waits out a 60-second resend countdown, and then submits the code. On success the app
 * moves to BindPhoneActivity and closes this screen. Both network calls go through tasks whose
 * listeners dismiss a progress dialog and then act on a Result. The countdown is a Runnable that
 * reposts itself through the Handler and shares countdownSeconds with startCountdown; onDestroy
 * removes any pending post. A touch-down outside the focused view can hide the soft keyboard.
 */
package com.privirex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.SendCodeTask;
import com.privirex.app.protocol.account.UnbindPhoneTask;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.AppUtils;

public class UnBindPhoneActivity extends BaseActivity {

    /**
     * Seconds left before the send-code button is re-enabled. startCountdown sets it to 60, and
     * each countdownTask tick lowers it by one.
     */
    private int countdownSeconds;

    private Handler handler = new Handler();
    // Ticks once per second, disabling the send-code button until the countdown ends
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // The post-decrement compares first and then decreases. Starting from 60, the first
            // tick shows 59. The tick that finds 0 takes the else branch and leaves the counter at
            // -1. Reposting happens only in this branch, which is what ends the loop.
            if (countdownSeconds-- > 0) {
                mSendCode.setEnabled(false);
                mSendCode.setText(String.format(getString(R.string.msg_wait_xx_seconds), countdownSeconds));
                mSendCode.setTextColor(getResources().getColor(R.color.text_gray_color));
                handler.postDelayed(countdownTask, 1000);
            } else {
                mSendCode.setEnabled(true);
                mSendCode.setTextColor(getResources().getColor(R.color.app_common_orange));
                mSendCode.setText(R.string.resend);
            }
        }
    };

    @Bind(R.id.code)
    EditText mCode;
    @Bind(R.id.send_code)
    TextView mSendCode;
    @Bind(R.id.message)
    RadioButton message;
    @Bind(R.id.voice)
    RadioButton voice;
    @Bind(R.id.verify_ways)
    RadioGroup mVerifyWays;
    @Bind(R.id.next)
    Button mNext;
    @Bind(R.id.phone)
    TextView mPhone;

    private String verifyCode;

    private String phone;

    private String areaCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_un_bind);

        // Keeps the soft keyboard hidden when the screen opens, even though mCode can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Views must be bound before mPhone is filled and before setupListeners uses mSendCode and
        // mNext.
        ButterKnife.bind(this);
        AppUtils.setupToolbar(this, R.string.title_activity_unbind, true);

        phone = getIntent().getStringExtra("phone");
        areaCode = getIntent().getStringExtra("areaCode");

        if (!AppUtils.isEmpty(phone) && !AppUtils.isEmpty(areaCode)) {
            mPhone.setText(areaCode + (getString(R.string.space)) + phone);
        }

        setupListeners();
    }

    private void setupListeners() {
        mSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendCodeTask task = new SendCodeTask();
                // The dialog is shown before the task runs and is dismissed first thing in the
                // listener, whatever the outcome.
                final AlertDialog progressDialog = AppUtils.showProgressDialog(UnBindPhoneActivity.this, false);
                task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        AppUtils.dismissDialog(progressDialog);
                        Result data = (Result) result;
                        // A null Result counts as a failure, and a non-success Result adds the
                        // server message to the failure text. Only success starts the countdown,
                        // so the button stays usable for a retry after any failure.
                        if (data == null) {
                            AppUtils.showToast(UnBindPhoneActivity.this, R.string.msg_send_code_failed);
                        } else if (data.isSuccess()) {
                            AppUtils.showToast(UnBindPhoneActivity.this, R.string.msg_send_code_success);
                            startCountdown();
                        } else {
                            AppUtils.showToast(UnBindPhoneActivity.this, getString(R.string.msg_send_code_failed) + data.getMsg());
                        }
                    }
                });
                // The first argument is the tag of the checked radio button in mVerifyWays; the
                // second is a fixed value passed unchanged to SendCodeTask.
                task.execute(getVerifyWay(), "4");
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming removes surrounding whitespace from the typed code before it is stored
                // in verifyCode and sent.
                verifyCode = mCode.getText().toString().trim();
                UnbindPhoneTask task = new UnbindPhoneTask();
                final AlertDialog progressDialog = AppUtils.showProgressDialog(UnBindPhoneActivity.this, false);
                task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(Object result) {
                        AppUtils.dismissDialog(progressDialog);
                        Result data = (Result) result;
                        // On a null result the dialog closes and the screen stays as it was, with
                        // no message shown.
                        if (data == null) {
                            return;
                        }
                        if (data.isSuccess()) {
                            // Success opens the binding screen and finishes this one, so going
                            // back does not return to the unbind step.
                            BindPhoneActivity.start(UnBindPhoneActivity.this);
                            finish();
                        } else {
                            AppUtils.showToast(UnBindPhoneActivity.this, data.getMsg());
                        }
                    }
                });
                task.execute(verifyCode);
            }
        });
    }

    /**
     * Resets the counter and posts the Runnable right away, so the button is disabled on the next
     * message-loop pass rather than a second later. A second start cannot come through the button
     * mid-countdown, because the first tick disables it.
     */
    private void startCountdown() {
        countdownSeconds = 60;
        handler.post(countdownTask);
    }

    @Override
    protected void onDestroy() {
        // Removing pending posts keeps the Runnable from touching mSendCode after the activity is
        // destroyed.
        handler.removeCallbacks(countdownTask);
        super.onDestroy();
    }

    private String getVerifyWay() {
        // Needs a checked button with a non-null tag, because both results are dereferenced
        // directly.
        return AppUtils.getCheckedRadioButton(mVerifyWays).getTag().toString();
    }

    /**
     * The extras use the same keys that onCreate reads.
     */
    public static void launch(Context context, String phone, String areaCode) {
        Intent intent  = new Intent(context, UnBindPhoneActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("areaCode", areaCode);

        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, so the keyboard check runs once per gesture. The event is
        // still passed to super in every case, so normal touch handling continues.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (AppUtils.shouldHideKeyboard(v, ev)) {
                AppUtils.hideKeyboard(v.getWindowToken(), this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
