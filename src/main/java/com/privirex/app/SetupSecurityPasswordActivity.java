/*
 * Asks for the login password and a six-character security password, and returns both trimmed to a
 * caller that opened this screen with start and startActivityForResult. Fields and click handlers
 * are wired by ButterKnife.bind after the layout is set, and the Submit button hands the entries
 * back only after they pass checks.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

public class SetupSecurityPasswordActivity extends BaseActivity {

    @Bind(R.id.login_password)
    EditText mLoginPassword;

    @Bind(R.id.security_password)
    EditText mSecurityPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup_security_password);
        AppUtils.setupToolbar(this, R.string.title_activity_setup_security_password, true);
        // bind must follow setContentView so the bound ids exist in the view tree.
        ButterKnife.bind(this);
    }

    @OnClick(R.id.submit)
    public void onSubmitClick(View view) {
        String loginPassword = mLoginPassword.getText().toString();
        String securityPassword = mSecurityPassword.getText().toString();

        // Checks run in order: blank login password, blank security password, then trimmed length.
        // The first failure shows a toast, focuses that field, and returns with no result set.
        if (AppUtils.isBlank(loginPassword)) {
            AppUtils.showToast(this, R.string.msg_login_password_can_not_empty);
            mLoginPassword.requestFocus();
            return;
        }
        if (AppUtils.isBlank(securityPassword)) {
            AppUtils.showToast(this, R.string.msg_security_password_can_not_empty);
            mSecurityPassword.requestFocus();
            return;
        }
        // Only the length after trimming is counted. For example, " 123456 " passes and "12345"
        // fails.
        if (securityPassword.trim().length() != 6) {
            AppUtils.showToast(this, R.string.msg_security_password_must_6_number);
            mSecurityPassword.requestFocus();
            return;
        }

        // RESULT_OK carries the trimmed values under "user_password" and "security_password".
        Intent data = new Intent();
        data.putExtra("user_password", loginPassword.trim());
        data.putExtra("security_password", securityPassword.trim());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @OnClick(R.id.view_password)
    public void onViewPasswordClick(View view) {
        // Only the security password field's visibility is toggled.
        AppUtils.togglePasswordVisibility(mSecurityPassword);
    }

    public static void start(Activity activity, int requestCode) {
        Intent starter = new Intent(activity, SetupSecurityPasswordActivity.class);
        activity.startActivityForResult(starter, requestCode);
    }

}
