/*
 * Shows the phone sign-in form. Its area-code field keeps a leading '+' and is pre-filled from the
 * device's country code or from a country chosen in CountrySelectActivity. The login button checks
 * area code, number and password in that order and focuses the first empty one. It then runs a
 * PhoneLoginRequest with the area code passed through AmountFormatter.normalizeAmountInput and
 * joined to the trimmed number. Success stores the sign-in info, registers push again and finishes
 * the host activity with RESULT_OK; failure shows an error. The email button hands off to the
 * host's SignInUpListener.
 */
package com.privirex.app.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.CountrySelectActivity;
import com.privirex.app.MessageActivity;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.R;
import com.privirex.app.ResetPasswordActivity;
import com.privirex.app.SignupActivity;
import com.privirex.app.protocol.account.PhoneLoginRequest;
import com.privirex.app.protocol.privirex.common.model.AccountInfo;
import com.privirex.app.push.PushManager2;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CountryCodes;
import com.privirex.app.util.SignInUpListener;
import com.privirex.app.util.SignInUpWay;
import com.privirex.app.util.SimpleAsyncTask;

public class LoginPhoneFragment extends Fragment {

    TextView areaNameView;
    TextView moreView;
    EditText phoneNumberInput;
    EditText areaCodeInput;
    EditText passwordInput;

    Button loginButton;
    Button loginEmailButton;
    Button signupButton;

    Button forgetPasswordButton;

    /**
     * May be null. The email-login button does nothing until setListener has been called.
     */
    SignInUpListener listener;

    /**
     * Used for the first fill of the area code. The watcher, onActivityResult and the login check
     * write or compare a literal "+", so changing this prefix alone would leave those unchanged.
     */
    public final String countryCodePrefix = "+";

    public void setListener(SignInUpListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_phone, container, false);
        areaNameView = (TextView) v.findViewById(R.id.area_name);
        moreView = (TextView) v.findViewById(R.id.more);
        areaCodeInput = (EditText) v.findViewById(R.id.area_code);
        phoneNumberInput = (EditText) v.findViewById(R.id.phone_number);
        passwordInput = (EditText) v.findViewById(R.id.password);
        loginButton = (Button) v.findViewById(R.id.login);
        loginEmailButton = (Button) v.findViewById(R.id.login_email);
        signupButton = (Button) v.findViewById(R.id.signup);
        signupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SignupActivity.start(getActivity());
                // The host activity is finished after sign-up starts, so this screen is not on the
                // back stack behind it.
                getActivity().finish();
            }
        });
        forgetPasswordButton = (Button) v.findViewById(R.id.forget_password);
        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens password reset without finishing the host, so returning from it comes back
                // here.
                ResetPasswordActivity.start(LoginPhoneFragment.this.getActivity());
            }
        });

        // Must run after the view lookups above, since initViews uses the fields they set.
        initViews();
        return v;
    }

    private void initViews() {

        // initial area code input
        areaCodeInput.setText(countryCodePrefix);
        // Puts the cursor after the '+', so typed digits are appended to it.
        Selection.setSelection(areaCodeInput.getText(), areaCodeInput.getText().length());

        // Attached after the first setText, so the initial "+" does not trigger it. Later setText
        // calls do trigger it, but their text starts with "+" and is left alone.
        areaCodeInput.addTextChangedListener(phoneTextWatcher);

        String countryCode = AppUtils.getCountryCode();
        // With a blank country code, the field stays "+" and focus is not moved.
        if (!AppUtils.isBlank(countryCode)) {
            areaNameView.setText(CountryCodes.getCountryName(countryCode));
            // For example, a country whose area code is 44 fills the field with "+44", and focus
            // moves on to the phone number.
            areaCodeInput.setText(countryCodePrefix + CountryCodes.getAreaCode(countryCode));
            phoneNumberInput.requestFocus();
        }

        // Both the country name and the "more" view open the same picker.
        areaNameView.setOnClickListener(openCountryListener);
        moreView.setOnClickListener(openCountryListener);

        loginButton.setOnClickListener(loginClickListener);

        loginEmailButton.setOnClickListener(emailLoginClickListener);
    }

    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // If an edit removes the '+', for example deleting it from "+44", the whole field is
            // reset to "+" and the digits are dropped. The nested setText re-enters this method,
            // but the new text starts with "+", so it stops there.
            if (!editable.toString().startsWith("+")) {
                areaCodeInput.setText("+");
                Selection.setSelection(areaCodeInput.getText(), areaCodeInput.getText().length());
            }
        }
    };


    View.OnClickListener openCountryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code 300 must match the check in onActivityResult, or the chosen country is
            // ignored.
            CountrySelectActivity.startForResult(LoginPhoneFragment.this, 300);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as a cancelled picker with no data, leaves both fields unchanged.
        if (requestCode == 300 && resultCode == Activity.RESULT_OK && data != null) {
            areaNameView.setText(data.getStringExtra("name"));
            // The "code" extra is turned into a dial code. If that is blank, the country name is
            // still updated but the area-code field and focus are not.
            String dialCode = CountryCodes.getAreaCode(data.getStringExtra("code"));
            if (!AppUtils.isBlank(dialCode)) {
                areaCodeInput.setText("+" + dialCode);
                phoneNumberInput.requestFocus();
            }
        }
    }

    View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppUtils.hideKeyboard(getActivity());
            String areaCode = areaCodeInput.getText().toString();
            // A field holding only the prefix counts as empty; "+" and "+ " are both rejected
            // after the trim.
            if(AppUtils.isBlank(areaCode) || areaCode.trim().equals("+")) {
                AppUtils.showToast(getActivity(), R.string.msg_area_code_can_not_be_empty);
                areaCodeInput.requestFocus();
                return;
            }

            // Checked untrimmed for blankness, but trimmed only when it is joined to the area
            // code.
            String phoneNumber = phoneNumberInput.getText().toString();
            if (AppUtils.isBlank(phoneNumber)) {
                AppUtils.showToast(getActivity(), R.string.msg_phone_number_can_not_be_empty);
                phoneNumberInput.requestFocus();
                return;
            }

            // Used untrimmed, so any surrounding spaces are part of both the saved and the sent
            // password.
            String password = passwordInput.getText().toString();
            if (AppUtils.isBlank(password)) {
                AppUtils.showToast(getActivity(), R.string.msg_password_can_not_empty);
                passwordInput.requestFocus();
                return;
            }

            // Kept final for the callback, which saves it as the sign-in identifier. The request
            // below builds the same string again.
            final String
                    fullPhone = AmountFormatter.normalizeAmountInput(areaCode) + phoneNumber.trim();

            final Dialog progressDialog = AppUtils.showProgressDialog(LoginPhoneFragment.this.getActivity(), false);
            PhoneLoginRequest request = new PhoneLoginRequest();
            request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object data) {
                    // Dismissed before the result is examined, so no outcome leaves the progress
                    // dialog open.
                    AppUtils.dismissDialog(progressDialog);
                    AccountInfo result = (AccountInfo) data;
                    if (result != null && !result.isFail()) {
                        // Saved before push registration, so getUserId is read after the new
                        // sign-in info is stored.
                        AppPreferences.getInstance().saveSignInInfo(SignInUpWay.PHONE, fullPhone, password, result);
                        PushManager2.unregister();
                        PushManager2.register(AppPreferences.getInstance().getUserId(),
                                AppUtils.getAnalyticsTags(), PrivirexApplication.getAppContext());
                        // The result can arrive after the fragment is detached, when getActivity
                        // would be null. The activity is touched only while the fragment is added.
                        if (isAdded()) {
                            getActivity().setResult(Activity.RESULT_OK, null);
                            getActivity().finish();
                        }
                        // Runs whether or not the fragment is still added.
                        MessageActivity.clearSavedMessages();
                    } else {
                        // Uses the application context so the error can be shown even after the
                        // fragment is detached.
                        AppUtils.showResultError(PrivirexApplication.getAppContext(), R.string.msg_login_fail, result);
                    }
                }
            });
            request.execute(new String[]{AmountFormatter.normalizeAmountInput(areaCode) + phoneNumber.trim(),
                    password});
        }
    };

    View.OnClickListener emailLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A null listener makes this tap a no-op.
            if (listener != null) {
                listener.onSignInUpWaySelected(SignInUpWay.EMAIL);
            }
        }
    };


}
