/*
 * Shows the email sign-in form and drives four actions from it: signing in, asking for a
 * password-reset email, and switching to sign-up or to phone sign-in. Sign-in checks the trimmed
 * fields, shows a progress dialog and runs a LoginRequest. On success the callback stores the
 * credentials and account info, registers push again, finishes the host activity with RESULT_OK
 * and clears saved messages. On failure it shows an error built from the result. Switching to
 * phone sign-in is left to the SignInUpListener the host sets.
 */
package com.privirex.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.privirex.app.AppPreferences;
import com.privirex.app.MessageActivity;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;
import com.privirex.app.SignupActivity;
import com.privirex.app.dialog.TextInputDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.ForgotPasswordRequest;
import com.privirex.app.protocol.account.LoginRequest;
import com.privirex.app.protocol.privirex.common.model.AccountInfo;
import com.privirex.app.push.PushManager2;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SignInUpListener;
import com.privirex.app.util.SignInUpWay;
import com.privirex.app.util.SimpleAsyncTask;

public class LoginEmailFragment extends Fragment {

    private Button loginButton, forgetPasswordButton, phoneLoginButton, signupButton;

    private EditText emailInput, passwordInput;

    /**
     * May be null. Tapping the phone-login button has an effect only after setListener has been
     * called.
     */
    SignInUpListener listener;

    public void setListener(SignInUpListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment machinery attaches the returned
        // view itself.
        View v = inflater.inflate(R.layout.fragment_login_email, container, false);
        emailInput = (EditText) v.findViewById(R.id.email);
        passwordInput = (EditText) v.findViewById(R.id.password);
        loginButton = (Button) v.findViewById(R.id.login);
        forgetPasswordButton = (Button) v.findViewById(R.id.forget_password);
        phoneLoginButton = (Button) v.findViewById(R.id.login_phone);
        signupButton = (Button) v.findViewById(R.id.signup);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignupActivity.start(getActivity());
                // Finishing the host removes this screen from the back stack, so leaving sign-up
                // does not return here.
                getActivity().finish();
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getActivity());
                String email = emailInput.getText().toString().trim();
                // The password is trimmed as well, so "  secret " is checked, saved and sent as
                // "secret".
                String password = passwordInput.getText().toString().trim();
                if(AppUtils.isBlank(email) || AppUtils.isBlank(password)) {
                    AppUtils.showToast(getActivity(), R.string.msg_login_field_can_not_null);
                    return;
                }
                // Length is measured after trimming. For example, " abc " becomes "abc", which has
                // 3 characters and is rejected.
                if (password.length() < 4) {
                    AppUtils.showToast(getActivity(), R.string.msg_login_password_too_short);
                    return;
                }

                final Dialog progressDialog = AppUtils.showProgressDialog(getActivity(), false);
                LoginRequest request = new LoginRequest();
                request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(Object data) {
                        // Dismissed first, so the progress dialog closes on success and failure
                        // alike.
                        AppUtils.dismissDialog(progressDialog);
                        AccountInfo result = (AccountInfo) data;
                        // A null result goes to the error branch, and showResultError then
                        // receives null.
                        if (result != null && !result.isFail()) {
                            // Saved before push registration, so getUserId is read after the new
                            // sign-in info has been stored.
                            AppPreferences.getInstance().saveSignInInfo(SignInUpWay.EMAIL, email, password, result);
                            PushManager2.unregister();
                            PushManager2.register(AppPreferences.getInstance().getUserId(),
                                    AppUtils.getAnalyticsTags(), PrivirexApplication.getAppContext());
                            // The request may finish after the fragment is detached, when
                            // getActivity would return null. Setting the result and finishing
                            // happen only while the fragment is still added.
                            if (isAdded()) {
                                getActivity().setResult(Activity.RESULT_OK, null);
                                getActivity().finish();
                            }
                            // Outside the isAdded guard, so saved messages are cleared even if the
                            // fragment was detached before the result.
                            MessageActivity.clearSavedMessages();
                        } else {
                            // Uses the application context, not the activity, so the error can
                            // still be shown after the fragment is detached.
                            AppUtils.showResultError(PrivirexApplication.getAppContext(), R.string.msg_login_fail, result);
                        }
                    }
                });
                // The request receives the email first and the password second, the same trimmed
                // values that are saved on success.
                request.execute(new String[]{email, password});

            }
        });

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog per tap. Its positive button sends getInputText as the only
                // argument of a ForgotPasswordRequest.
                final TextInputDialog inputDialog = new TextInputDialog(getActivity());
                inputDialog.setTitleRes(R.string.input_comment)
                        .setHintRes(R.string.email)
                        .setInitialTextRes(R.string.msg_input_sign_up_email)
                        .setPositiveButtonRes(R.string.send, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String email = inputDialog.getInputText();
                                final Dialog progressDialog = AppUtils.showProgressDialog(getActivity(), false);
                                ForgotPasswordRequest request = new ForgotPasswordRequest();
                                request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                                    @Override
                                    public void onTaskFinished(Object data) {
                                        AppUtils.dismissDialog(progressDialog);
                                        Result result = (Result) data;
                                        // Both outcomes are reported through the application
                                        // context, because the input dialog is already gone and
                                        // the fragment may be too.
                                        if (result != null && !result.isFail()) {
                                            AppUtils.showToast(PrivirexApplication.getAppContext(), R.string.msg_forgot_password_success);
                                        } else {
                                            AppUtils.showResultError(PrivirexApplication.getAppContext(), R.string.msg_forgot_password_fail, result);
                                        }
                                    }
                                });
                                request.execute(new String[] {email});
                                // Dismissed right after execute, so the input dialog closes before
                                // the reset result arrives.
                                inputDialog.dismiss();
                            }
                        }).setNegativeButtonRes(R.string.cancel, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                inputDialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        phoneLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSignInUpWaySelected(SignInUpWay.PHONE);
                }
            }
        });
        // Gives the email field focus once the view is built.
        emailInput.requestFocus();
        return v;
    }
}
