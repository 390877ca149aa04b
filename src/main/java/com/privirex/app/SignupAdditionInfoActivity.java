/*
 * Completes a phone sign-up from the area code and number passed by start. The sign-up button
 * checks the three fields and registers the account with SignupTask.signupWithPhone using the SMS
 * code. On success it signs the new account in with PhoneLoginRequest, using the same identifier
 * and password. One progress dialog spans both requests and is dismissed by whichever step ends
 * the flow. A HomeWatcher is started in onCreate and stopped in onDestroy; while it runs, pressing
 * Home saves this screen with the number through UserManager.
 */
package com.privirex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.PhoneLoginRequest;
import com.privirex.app.protocol.common.VerifyWay;
import com.privirex.app.protocol.privirex.SignupTask;
import com.privirex.app.protocol.privirex.common.model.AccountInfo;
import com.privirex.app.protocol.privirex.common.model.AccountInfoV3;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.push.PushManager2;
import com.privirex.app.receiver.HomeWatcher;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.SignInUpWay;
import com.privirex.app.util.SimpleAsyncTask;

/**
 * Second step of the phone sign-up: the phone was verified by SignupPhoneFragment, and here the
 * SMS code, a name and a password complete the account, which is then signed in. Pressing Home
 * records this screen, so MainActivity resumes it with the same number.
 */
public class SignupAdditionInfoActivity extends BaseActivity {
    /**
     * Extra keys written by start and read back in onCreate; the two must match or the fields
     * arrive null.
     */
    private static final String EXTRA_AREA_CODE = "area_code";
    private static final String EXTRA_PHONE = "phone";

    private String areaCode;
    private String phone;
    private EditText verifyCodeInput;
    private EditText nameInput;
    private EditText passwordInput;
    private HomeWatcher homeWatcher;

    public static void start(Context context, String areaCode, String phone) {
        Intent intent = new Intent(context, SignupAdditionInfoActivity.class);
        intent.putExtra(EXTRA_AREA_CODE, areaCode);
        intent.putExtra(EXTRA_PHONE, phone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_addition_info);
        AppUtils.setupToolbar(this, R.string.signup, true);

        areaCode = getIntent().getStringExtra(EXTRA_AREA_CODE);
        phone = getIntent().getStringExtra(EXTRA_PHONE);

        ((TextView) findViewById(R.id.phone_number)).setText(areaCode + " " + phone);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);
        nameInput = (EditText) findViewById(R.id.name);
        passwordInput = (EditText) findViewById(R.id.password);
        ((Button) findViewById(R.id.signup)).setOnClickListener(signupClickListener);

        homeWatcher = new HomeWatcher(this);
        homeWatcher.setListener(new HomeWatcher.OnHomePressListener() {
            @Override
            public void onHomePressed() {
                // Stores this class's simple name together with the phone and area code, the two
                // values this screen reads from its intent.
                UserManager.getInstance().saveCurrentActivity(
                        AppUtils.getSimpleClassName(SignupAdditionInfoActivity.this), phone, areaCode);
            }

            @Override
            public void onRecentAppsPressed() {

            }
        });
        homeWatcher.startWatching();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the watcher started in onCreate, so the Home listener no longer fires for a
        // destroyed screen.
        homeWatcher.stopWatching();
    }

    View.OnClickListener signupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.hideKeyboard(SignupAdditionInfoActivity.this);
            // Only the code is trimmed; name and password are used as typed, so a password made of
            // two spaces and "ab" has length 4 and passes the length check below.
            final String code = verifyCodeInput.getText().toString().trim();
            final String name = nameInput.getText().toString();
            final String password = passwordInput.getText().toString();
            // The same checks, in the same order, as the email sign-up form.
            if (AppUtils.isBlank(code) || AppUtils.isBlank(name) || AppUtils.isBlank(password)) {
                AppUtils.showToast(SignupAdditionInfoActivity.this, R.string.msg_signup_field_can_not_null);
                return;
            }
            // At least four characters are required: "abc" is refused and "abcd" is accepted.
            if (password.length() < 4) {
                AppUtils.showToast(SignupAdditionInfoActivity.this, R.string.msg_signup_password_too_short);
                return;
            }

            // The identifier is built as LoginPhoneFragment builds it, so the new account can sign
            // in with the same number.
            final String fullPhone = AmountFormatter.normalizeAmountInput(areaCode) + phone.trim();
            // The dialog is passed on to login, so it stays up from the sign-up request through
            // the sign-in.
            final Dialog progressDialog = AppUtils.showProgressDialog(SignupAdditionInfoActivity.this, false);
            SignupTask.signupWithPhone(fullPhone, name, password, VerifyWay.SMS, code, new OnTaskFinishedListener<AccountInfoV3>() {
                @Override
                public void onTaskFinished(int errorCode, String errorDescription, AccountInfoV3 accountInfo) {
                    // On failure the dialog is dismissed here and no sign-in is attempted; the
                    // fields keep their values for another try.
                    if (Result.isFail(errorCode)) {
                        AppUtils.dismissDialog(progressDialog);
                        AppUtils.showErrorMessage(SignupAdditionInfoActivity.this, R.string.msg_signup_fail, errorDescription);
                        return;
                    }
                    // Signs in with the identifier and password just registered, handing over the
                    // still-open dialog.
                    login(fullPhone, password, progressDialog);
                }
            }, SignupAdditionInfoActivity.this);
        }
    };

    private void login(final String fullPhone, final String password, final Dialog progressDialog) {
        PhoneLoginRequest request = new PhoneLoginRequest();
        request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object data) {
                // Dismissed before either branch, since this callback is the last step of the
                // flow.
                AppUtils.dismissDialog(progressDialog);
                AccountInfo result = (AccountInfo) data;
                // A null result is handled the same way as a failed login.
                if (result != null && !result.isFail()) {
                    // The sign-in is saved first, so the user id read for push registration below
                    // belongs to the new account.
                    AppPreferences.getInstance().saveSignInInfo(SignInUpWay.PHONE, fullPhone, password, result);
                    // Drops any earlier push registration before registering under the new user
                    // id.
                    PushManager2.unregister();
                    PushManager2.register(AppPreferences.getInstance().getUserId(),
                            AppUtils.getAnalyticsTags(), SignupAdditionInfoActivity.this);
                    MessageActivity.clearSavedMessages();
                    setResult(Activity.RESULT_OK, null);
                    finish();
                } else {
                    // The application context is used because this activity finishes on the next
                    // line; a null result shows an empty detail text.
                    AppUtils.showErrorMessage(PrivirexApplication.getAppContext(), R.string.msg_signup_success_login_fail,
                            result == null ? "" : result.getMsg());
                    // The screen closes in this branch too, even though the account was already
                    // created.
                    finish();
                }
            }
        });
        // Parameters are passed in this order: the full phone identifier, then the password.
        request.execute(new String[]{fullPhone, password});
    }
}
