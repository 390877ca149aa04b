/*
 * Shows the signed-in user's profile and hosts the account actions behind it. The profile is
 * fetched again on every resume, so edits made on child screens show up on return. Each fetch also
 * decides which security-password rows are visible. Phone unbinding first sends an SMS code and
 * waits for VerifyCodeActivity to return it. A security-password change runs two password dialogs
 * in a row, and the old password is kept in a field between their results. Logout unregisters the
 * push device first, then calls the logout request.
 */
package com.privirex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.dialog.TextInputDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.LogoutRequest;
import com.privirex.app.protocol.account.SendCodeRequest;
import com.privirex.app.protocol.account.UnbindPhoneRequest;
import com.privirex.app.protocol.privirex.ModifyNameTask;
import com.privirex.app.protocol.privirex.ModifySecurityPasswordWithSpTask;
import com.privirex.app.protocol.privirex.UnregisterPushDeviceTask;
import com.privirex.app.protocol.privirex.UserProfileTask;
import com.privirex.app.protocol.privirex.common.model.AccountInfo;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.common.VerifyWay;
import com.privirex.app.protocol.wordbook.Wordbook;
import com.privirex.app.push.PushManager2;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.SimpleAsyncTask;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class UserPanelActivity extends BaseActivity {
    /**
     * These request codes separate the results handled in onActivityResult. Code 2 always leads to
     * code 3, which forms the two-step password change.
     */
    private static final int REQUEST_VERIFY_CODE = 1;
    private static final int REQUEST_SECURITY_PASSWORD = 2;
    private static final int REQUEST_NEW_SECURITY_PASSWORD = 3;

    /**
     * Holds the last successfully loaded profile. It stays null until the first fetch succeeds, so
     * onAvatarClick passes "" in that case.
     */
    private UserProfileTask.ProfileModel profile;

    @Bind(R.id.avatar)
    RoundedImageView mAvatar;

    @Bind(R.id.name)
    TextView mName;

    @Bind(R.id.user_id)
    TextView mUserId;

    @Bind(R.id.verify)
    TextView mVerify;

    @Bind(R.id.email)
    TextView mEmail;

    @Bind(R.id.phone_number)
    TextView mPhoneNumber;

    @Bind(R.id.setup_divider)
    LinearLayout mSetupDivider;

    @Bind(R.id.setup_sp_layout)
    LinearLayout mSetupSpLayout;

    @Bind(R.id.change_divider)
    LinearLayout mChangeDivider;

    @Bind(R.id.change_sp_layout)
    LinearLayout mChangeSpLayout;

    @Bind(R.id.forget_divider)
    LinearLayout mForgetDivider;

    @Bind(R.id.forget_sp_layout)
    LinearLayout mForgetSpLayout;
    /**
     * Set when logout starts and cleared when the logout request answers, so repeated taps do not
     * start parallel logouts.
     */
    private boolean logoutInProgress = false;
    /**
     * Carries the current password from the REQUEST_SECURITY_PASSWORD result to the
     * REQUEST_NEW_SECURITY_PASSWORD result.
     */
    private String securityPassword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_panel);
        AppUtils.setupToolbar(this, R.string.title_activity_user_panel, true);
        // Must come after setContentView, because the generated binder looks the views up by id
        // and throws if they are not inflated yet.
        ButterKnife.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreenView(AnalyticsTracker.userPanel);

        // Reloading here rather than in onCreate refreshes the screen after returning from the
        // bind-phone, security-question, verification or name screens.
        loadProfile();
    }

    @OnClick(R.id.avatar_layout)
    public void onAvatarClick(View avatarLayout) {
        AvatarActivity.launch(this, profile == null ? "" : profile.getAvatar());
    }

    @OnClick(R.id.phone_layout)
    public void onBindUnBindClick(View view) {
        // The choice rests on the displayed text. loadProfile shows the bind_phone label only when
        // the profile has no phone number, so that label means bind and any other text means
        // unbind.
        if (mPhoneNumber.getText().toString().equals(getString(R.string.bind_phone))) {
            BindPhoneActivity.start(this);
        } else {
            final SendCodeRequest request = new SendCodeRequest();
            final AlertDialog progressDialog = AppUtils.showProgressDialog(this, false);
            request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object resultObject) {
                    AppUtils.dismissDialog(progressDialog);
                    final Result result = (Result) resultObject;
                    // A null result is treated as a failure without a server message, while a
                    // non-success result appends result.getMsg() to the toast.
                    if (result == null) {
                        AppUtils.showToast(UserPanelActivity.this, R.string.msg_send_code_failed);
                    } else if (result.isSuccess()) {
                        // The code the user types comes back through onActivityResult under
                        // REQUEST_VERIFY_CODE, and unbindPhone then sends it.
                        VerifyCodeActivity.start(UserPanelActivity.this, REQUEST_VERIFY_CODE);
                    } else {
                        AppUtils.showToast(UserPanelActivity.this, getString(R.string.msg_send_code_failed) + result.getMsg());
                    }
                }
            });
            // The verify way is sent as the string form of VerifyWay.SMS.
            request.execute(String.valueOf(VerifyWay.SMS));
        }
    }

    @OnClick(R.id.setup_sp_layout)
    public void onSetupSecurityClick(View view) {
        SetupSecurityQuestionsActivity.start(this);
    }

    @OnClick(R.id.change_sp_layout)
    public void onChangeSecurityClick(View view) {
        // The first dialog asks for the current password. Its result opens a second dialog for the
        // new one.
        SecurityPasswordDialog.start(this, REQUEST_SECURITY_PASSWORD, R.string.security_password_dialog_title);
    }

    @OnClick(R.id.forget_sp_layout)
    public void onForgotSecurityClick(View view) {
        ForgotSecurityPasswordActivity.start(this);
    }

    @OnClick(R.id.logout)
    public void onLogoutClick(View view) {
        // The isFinishing check avoids starting a logout while the screen is already closing.
        if (!logoutInProgress && !isFinishing()) {
            logoutInProgress = true;
            // The logout request runs inside this callback whatever the unregister code is. Logout
            // therefore always waits for the push unregister to finish.
            UnregisterPushDeviceTask.execute(new OnTaskFinishedListener<Void>() {
                @Override
                public void onTaskFinished(int code, String message, Void data) {
                    final LogoutRequest request = new LogoutRequest();
                    request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                        @Override
                        public void onTaskFinished(Object resultObject) {
                            final AccountInfo result = (AccountInfo) (resultObject);
                            if ((result != null) && result.isSuccess()) {
                                // Sign-in info is cleared before push registers again, so the new
                                // registration uses whatever user id UserManager reports after the
                                // clear.
                                UserManager.getInstance().clearSignInInfo();
                                PushManager2.unregister();
                                PushManager2.register(UserManager.getInstance().getUserId(), AppUtils.getAnalyticsTags(), UserPanelActivity.this);
                                UserPanelActivity.this.finish();
                                logoutInProgress = false;
                            } else {
                                // A failed or null result only resets the flag so the user can try
                                // again. No message is shown.
                                logoutInProgress = false;
                            }
                        }
                    });
                    request.execute();
                }
            });
        }
    }

    @OnClick(R.id.name_layout)
    public void onModifyNameClick(View nameLayout) {
        final TextInputDialog dialog = new TextInputDialog(this);
        final String currentName = mName.getText().toString();
        dialog.setTitleRes(R.string.input_comment)
                .setTitleRes(R.string.user_name)
                .setInitialText(currentName)
                .setPositiveButtonRes(R.string.modify, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The dialog is dismissed before the task runs. On success loadProfile
                        // reloads the name from the server, which also updates UserManager's
                        // stored name, instead of trusting the typed text.
                        ModifyNameTask.execute(dialog.getInputText(), new OnTaskFinishedListener<Result>() {
                            @Override
                            public void onTaskFinished(int code, String message, Result data) {
                                if (Result.isFail(code)) {
                                    AppUtils.showToast(UserPanelActivity.this, message);
                                } else {
                                    loadProfile();
                                }
                            }
                        });
                    }
                }).setNegativeButtonRes(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        }).show();
    }

    @OnClick(R.id.verify_layout)
    public void onAuthenticateClick(View verifyLayout) {
        IdentityAuthenticationActivity.start(this);
    }

    /**
     * The three checks are independent, but the request codes differ, so at most one branch runs.
     * For example, a password change goes: a tap opens a dialog with code 2, its result stores the
     * password and opens a dialog with code 3, and that result calls the task with both passwords.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VERIFY_CODE && resultCode == RESULT_OK && data != null) {
            unbindPhone(data.getStringExtra("code"));
        }
        if (requestCode == REQUEST_SECURITY_PASSWORD && resultCode == RESULT_OK && data != null) {
            securityPassword = data.getStringExtra("password");
            SecurityPasswordDialog.start(this, REQUEST_NEW_SECURITY_PASSWORD, R.string.input_new_security_password);
        }
        if (requestCode == REQUEST_NEW_SECURITY_PASSWORD && resultCode == RESULT_OK && data != null) {
            final String newPassword = data.getStringExtra("password");
            // Uses the password stored by the code-2 branch. If code 3 somehow came without it,
            // the field still holds its initial "".
            ModifySecurityPasswordWithSpTask.execute(securityPassword, newPassword, new OnTaskFinishedListener<Void>() {
                @Override
                public void onTaskFinished(int code, String message, Void data) {
                    if(Result.isFail(code)){
                        AppUtils.showErrorMessage(UserPanelActivity.this,R.string.msg_change_security_password_error,message);
                    }else{
                        AppUtils.showToast(UserPanelActivity.this,R.string.msg_success);
                    }
                }
            });
        }

    }

    /**
     * Sends the SMS code returned by VerifyCodeActivity. On success the screen finishes instead of
     * reloading, so the user leaves the panel after unbinding.
     */
    private void unbindPhone(final String securityCode) {
        final UnbindPhoneRequest request = new UnbindPhoneRequest();
        final AlertDialog progressDialog = AppUtils.showProgressDialog(UserPanelActivity.this, false);
        request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object resultObject) {
                AppUtils.dismissDialog(progressDialog);
                final Result result = (Result) resultObject;
                if (result == null) {
                    AppUtils.showToast(UserPanelActivity.this, R.string.unbind_phone_fail);
                } else if (result.isSuccess()) {
                    AppUtils.showToast(UserPanelActivity.this, R.string.unbind_phone_success);
                    UserPanelActivity.this.finish();
                } else {
                    AppUtils.showToast(UserPanelActivity.this, getString(R.string.unbind_phone_fail) + result.getMsg());
                }
            }
        });
        request.execute(securityCode);
    }

    /**
     * A failed fetch leaves every view and the profile field unchanged, with no message shown.
     */
    private void loadProfile() {
        UserProfileTask.execute(new OnTaskFinishedListener<UserProfileTask.ProfileModel>() {
            @Override
            public void onTaskFinished(int code, String message, UserProfileTask.ProfileModel profile) {
                if (!Result.isFail(code)) {
                    UserPanelActivity.this.profile = profile;
                    // The security rows toggle as a set. If a password exists, setup is hidden and
                    // change and forget are shown. Otherwise setup is shown and the other two are
                    // hidden.
                    if (profile.isSecurityPasswordEnabled()) {
                        mSetupDivider.setVisibility(View.GONE);
                        mSetupSpLayout.setVisibility(View.GONE);
                        mChangeSpLayout.setVisibility(View.VISIBLE);
                        mChangeDivider.setVisibility(View.VISIBLE);
                        mForgetSpLayout.setVisibility(View.VISIBLE);
                        mForgetDivider.setVisibility(View.VISIBLE);
                    } else {
                        mSetupSpLayout.setVisibility(View.VISIBLE);
                        mSetupDivider.setVisibility(View.VISIBLE);

                        mChangeSpLayout.setVisibility(View.GONE);
                        mChangeDivider.setVisibility(View.GONE);
                        mForgetSpLayout.setVisibility(View.GONE);
                        mForgetDivider.setVisibility(View.GONE);
                    }
                    // Mirrors the fetched state into UserManager so screens outside this one can
                    // read it.
                    UserManager.getInstance().setSecurityPasswordSetted(profile.isSecurityPasswordEnabled());

                    ImageLoader.getInstance().displayImage(profile.getAvatar(), mAvatar);
                    mUserId.setText(profile.getId());
                    mName.setText(profile.getName());
                    mEmail.setText(profile.getEmail());
                    // The KYC title is looked up in the wordbook using the level's string form as
                    // its key, with "" as the fallback. The level is then stored in UserManager.
                    mVerify.setText(UserManager.getInstance().getWord(Wordbook.CATEGORY_KYC, Wordbook.ITEM_KYC_TITLE, String.valueOf(profile.getKycLevel()), ""));
                    UserManager.getInstance().setUserKycLevel(profile.getKycLevel());
                    // A blank phone shows the bind_phone label, and onBindUnBindClick compares
                    // against that same label.
                    if (AppUtils.isBlank(profile.getPhone_num())) {
                        mPhoneNumber.setText(R.string.bind_phone);
                    } else {
                        mPhoneNumber.setText(profile.getPhone_num());
                    }
                    UserManager.getInstance().setUserName(profile.getName());
                }
            }
        });
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, UserPanelActivity.class));
    }
}
