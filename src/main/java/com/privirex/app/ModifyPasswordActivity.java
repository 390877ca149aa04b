/*
 * Lets the user change their password. ButterKnife binds three edit fields in onCreate, and each
 * field hides the keyboard when it loses focus. A submit click validates the input and stops at
 * the first problem found, showing a toast. Valid input goes to ModifyPasswordTask as the old and
 * new passwords. On success the session's stored password is updated and the screen closes; on
 * failure the returned message is shown and the screen stays open.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ModifyPasswordTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;

public class ModifyPasswordActivity extends BaseActivity {

    @Bind(R.id.old_pwd_edit)
    EditText mOldPwdEdit;
    @Bind(R.id.new_pwd_edit)
    EditText mNewPwdEdit;
    @Bind(R.id.again_pwd_edit)
    EditText mAgainPwdEdit;
    @Bind(R.id.submit)
    Button submit;

    private String oldPassword;
    private String newPassword;
    private String againPassword;
    /**
     * All three edit fields share this listener. It acts only when focus is lost, hiding the
     * keyboard for the field being left.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus == false) {
                AppUtils.hideKeyboard(ModifyPasswordActivity.this, (EditText) v);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        // Must run after setContentView so the ids resolve, and before bindFocusListeners, which
        // uses the bound fields.
        ButterKnife.bind(this);
        AppUtils.setupToolbar(this, R.string.title_activity_modify_password, true);
        bindFocusListeners();
    }

    private void bindFocusListeners() {
        mOldPwdEdit.setOnFocusChangeListener(focusChangeListener);
        mNewPwdEdit.setOnFocusChangeListener(focusChangeListener);
        mAgainPwdEdit.setOnFocusChangeListener(focusChangeListener);
    }

    @OnClick(R.id.submit)
    public void onModifyClick(View v) {
        oldPassword = mOldPwdEdit.getText().toString();
        newPassword = mNewPwdEdit.getText().toString();
        againPassword = mAgainPwdEdit.getText().toString();
        // The checks run in order and return at the first failure, so only one toast shows; e.g.
        // an empty old password with mismatched new passwords reports only the missing old
        // password.
        if (AppUtils.isEmpty(oldPassword)) {
            AppUtils.showToast(this, getString(R.string.hint_input_old_password));
            return;
        }
        if (AppUtils.isEmpty(newPassword)) {
            AppUtils.showToast(this, getString(R.string.hint_input_new_password));
            return;
        }
        if (AppUtils.isEmpty(againPassword)) {
            AppUtils.showToast(this, getString(R.string.retype_security_password));
            return;
        }
        if (!newPassword.equals(againPassword)) {
            AppUtils.showToast(this, getString(R.string.msg_two_password_not_match));
            return;
        }
        // Matching was checked above, so againPassword equals newPassword here; e.g. old "abc123"
        // (6 characters) passes, but new "abc12" (5) is rejected.
        if (oldPassword.length() < 6
                || newPassword.length() < 6
                || againPassword.length() < 6) {
            AppUtils.showToast(this, R.string.msg_signup_password_too_short);
            return;
        }
        ModifyPasswordTask.execute(oldPassword, newPassword, new OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(int code, String msg, Object obj) {
                handleResult(code, msg, (Void) obj);
            }

            public void handleResult(int code, String msg, Void obj) {
                // A code that is neither fail nor success shows no toast and leaves the screen
                // open.
                if (Result.isFail(code)) {
                    AppUtils.showToast(ModifyPasswordActivity.this, msg);
                } else if (Result.isSuccess(code)) {
                    AppUtils.showToast(ModifyPasswordActivity.this, getString(R.string.msg_success));
                    // The session copy changes only after success, so a rejected change leaves the
                    // stored password as it was.
                    AppSession.getInstance().updatePassword(newPassword);
                    finish();
                }
            }
        }, this);
    }

    /**
     * No extras are passed; the screen needs nothing from its caller.
     */
    public static void start(Context ctx) {
        Intent modifyPasswordIntent = new Intent(ctx, ModifyPasswordActivity.class);
        ctx.startActivity(modifyPasswordIntent);
    }
}
