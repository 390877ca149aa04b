/*
 * Collects a name, email and password, checks them locally and sends them to
 * SignupTask.signupWithEmail. When signup succeeds, a LoginRequest signs in with the same email
 * and password; its callback finishes the activity and, on success, saves the sign-in info and
 * re-registers push for the new user. The phone button does not sign up; it passes
 * SignInUpWay.PHONE to the listener set by the host. A TaskFragment is attached in onCreate under
 * TASK_TAG and TASK_TYPE.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.privirex.app.AppPreferences;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.LoginRequest;
import com.privirex.app.protocol.privirex.SignupTask;
import com.privirex.app.protocol.privirex.common.model.AccountInfoV3;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.push.PushManager2;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SignInUpListener;
import com.privirex.app.util.SignInUpWay;
import com.privirex.app.util.SimpleAsyncTask;
import com.privirex.app.util.TaskFragment;

public class SignupEmailFragment extends Fragment {
    /**
     * Tag and type passed to TaskFragment.attach in onCreate.
     */
    static final String TASK_TAG = "task";
    static final int TASK_TYPE = 0;

    /**
     * May be null; the phone button checks it before use.
     */
    SignInUpListener signInUpListener;
    EditText nameEdit;
    EditText emailEdit;
    EditText passwordEdit;
    Button signupButton;
    Button signupPhoneButton;
    ImageButton togglePasswordButton;

    public void setSignInUpListener(SignInUpListener signUpListener) {
        this.signInUpListener = signUpListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TaskFragment.attach(this, TASK_TAG, TASK_TYPE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_email, container, false);

        nameEdit = (EditText)view.findViewById(R.id.name);
        emailEdit = (EditText)view.findViewById(R.id.notification_email);
        passwordEdit = (EditText)view.findViewById(R.id.password);
        signupButton = (Button) view.findViewById(R.id.signup);
        signupPhoneButton = (Button) view.findViewById(R.id.signup_phone);
        togglePasswordButton = (ImageButton) view.findViewById(R.id.view_password);

        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(getActivity());
                final String name = nameEdit.getText().toString();
                final String email = emailEdit.getText().toString();
                final String password = passwordEdit.getText().toString();
                // Checks run in order: blank fields, then email format, then password length. Each
                // shows one toast and returns, so the user sees at most one message per tap.
                if (AppUtils.isBlank(name)||AppUtils.isBlank(email)||AppUtils.isBlank(password)) {
                    AppUtils.showToast(getActivity(), R.string.msg_signup_field_can_not_null);
                    return;
                }

                if (!AppUtils.isEmail(email)) {
                    AppUtils.showToast(getActivity(), R.string.msg_signup_not_valid_email);
                    return;
                }

                // Example: a three-character password such as "abc" is rejected, while "abcd"
                // passes.
                if(password.length()<4) {
                    AppUtils.showToast(getActivity(), R.string.msg_signup_password_too_short);
                    return;
                }
                SignupTask.signupWithEmail(email, name, password, 0, null, new OnTaskFinishedListener() {
                    @Override
                    public void onTaskFinished(int errorCode, String errorDescription, Object data) {
                        // The result data is cast to AccountInfoV3 and handed on with the error
                        // code and description.
                        AccountInfoV3 accountInfo = (AccountInfoV3) data;
                        handleSignupResult(errorCode, errorDescription, accountInfo);
                    }

                    public void handleSignupResult(int errorCode, String errorDescription, final  AccountInfoV3 accountInfo){
                        // The signup result can arrive after the fragment has left its activity,
                        // where getActivity would be null.
                        if (!isAdded()) {
                            /* not added to activity now */
                            return;
                        }

                        // The login below uses the same values that were sent with the signup.
                        final FragmentActivity activity = getActivity();

                        // On failure no login is tried and the activity stays open so the user can
                        // correct the fields.
                        if (Result.isFail(errorCode)) {
                            AppUtils.showErrorMessage(getActivity(), R.string.msg_signup_fail, errorDescription);
                        } else {
                            LoginRequest loginRequest = new LoginRequest();
                            loginRequest.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                                @Override
                                public void onTaskFinished(Object data) {
                                    // The activity is finished before the login result is checked,
                                    // so the screen closes whether login succeeds or not; the
                                    // failure message therefore uses the application context.
                                    activity.finish();
                                    AccountInfoV3 loginInfo = (AccountInfoV3) data;
                                    // A null result counts as a failed login and shows an empty
                                    // detail string.
                                    if (loginInfo==null || loginInfo.isFail()) {
                                        AppUtils.showErrorMessage(PrivirexApplication.getAppContext(), R.string.msg_signup_success_login_fail, loginInfo == null ? "" : loginInfo.getMsg());
                                    } else {
                                        // Saves the EMAIL way with the typed email and password
                                        // and the account info returned by the signup call.
                                        AppPreferences.getInstance().saveSignInInfo(SignInUpWay.EMAIL, email, password, accountInfo );
                                        // Push is unregistered first and then registered again
                                        // under the user id just saved, so pushes follow the new
                                        // account.
                                        PushManager2.unregister();
                                        PushManager2.register(AppPreferences.getInstance().getUserId(), AppUtils.getAnalyticsTags(), activity);
                                    }
                                }
                            });
                            // Arguments go in the order the login request reads them: email, then
                            // password.
                            loginRequest.execute(email, password);
                        }
                    }
                }, getActivity());
            }
        });

        signupPhoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (signInUpListener != null)
                    signInUpListener.onSignInUpWaySelected(SignInUpWay.PHONE);
            }
        });

        togglePasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the characters in the password field.
                AppUtils.togglePasswordVisibility(passwordEdit);
            }
        });

        return view;
    }

    }
