/*
 * Signs a user up by phone: an area-code field that always starts with "+", a phone field, and a
 * country picker. The area code is prefilled from the device country code, and the picker started
 * with request code 300 sends back a name and code that onActivityResult applies. The signup
 * button checks both fields, shows a progress dialog and runs VerifyPhoneRequest with the SMS
 * verify way and the Android id. On success it starts SignupAdditionInfoActivity with the trimmed
 * area code and phone and finishes the host activity. The email button only passes
 * SignInUpWay.EMAIL to the listener.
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

import com.privirex.app.CountrySelectActivity;
import com.privirex.app.R;
import com.privirex.app.SignupAdditionInfoActivity;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.VerifyPhoneRequest;
import com.privirex.app.protocol.common.VerifyWay;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.CountryCodes;
import com.privirex.app.util.SignInUpListener;
import com.privirex.app.util.SignInUpWay;
import com.privirex.app.util.SimpleAsyncTask;

public class SignupPhoneFragment extends Fragment {
    TextView areaNameView;
    TextView moreView;
    EditText areaCodeEdit;
    EditText phoneEdit;
    Button signupButton;
    Button signupEmailButton;
    SignInUpListener signInUpListener;

    /**
     * The watcher, the empty-code check and the country-result handler all rely on this prefix.
     */
    public final String COUNTRY_CODE_PREFIX = "+";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signup_phone, container, false);
        areaNameView = (TextView) view.findViewById(R.id.area_name);
        moreView = (TextView) view.findViewById(R.id.more);
        areaCodeEdit = (EditText) view.findViewById(R.id.area_code);
        phoneEdit = (EditText) view.findViewById(R.id.phone_number);
        signupButton = (Button) view.findViewById(R.id.signup);
        signupEmailButton = (Button) view.findViewById(R.id.signup_email);

        setupViews();

        return view;
    }

    public void setSignInUpListener(SignInUpListener signInUpListener) {
        this.signInUpListener = signInUpListener;
    }

    private void setupViews() {
        // The prefix is set before the watcher is attached, so this first setText does not reach
        // the watcher.
        areaCodeEdit.setText(COUNTRY_CODE_PREFIX);
        // set selection at the end of the text
        Selection.setSelection(areaCodeEdit.getText(), areaCodeEdit.getText().length());

        areaCodeEdit.addTextChangedListener(areaCodeWatcher);

        // If the device country is blank, the field keeps just "+", the area name stays unset and
        // focus is not moved.
        String currentCountry = AppUtils.getCountryCode();
        if (!AppUtils.isBlank(currentCountry)) {
            areaNameView.setText(CountryCodes.getCountryName(currentCountry));
            // The watcher is already attached here, but the new text starts with "+" and so passes
            // through unchanged.
            areaCodeEdit.setText(COUNTRY_CODE_PREFIX + CountryCodes.getAreaCode(currentCountry));

            phoneEdit.requestFocus();
        }

        areaNameView.setOnClickListener(areaClickListener);
        moreView.setOnClickListener(areaClickListener);
        signupButton.setOnClickListener(signupClickListener);
        signupEmailButton.setOnClickListener(signupEmailClickListener);
    }

    /**
     * If an edit removes the leading "+", the whole field is reset to "+" and any digits typed are
     * dropped. Example: deleting the plus from "+86" leaves "86", which becomes "+". The setText
     * call triggers the watcher again, but "+" passes the check, so it does not loop.
     */
    TextWatcher areaCodeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!s.toString().startsWith(COUNTRY_CODE_PREFIX)) {
                areaCodeEdit.setText(COUNTRY_CODE_PREFIX);
                Selection.setSelection(areaCodeEdit.getText(), areaCodeEdit.getText().length());
            }
        }
    };

    View.OnClickListener areaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Request code 300 must match the case in onActivityResult, or the picked country is
            // ignored.
            CountrySelectActivity.startForResult(SignupPhoneFragment.this, 300);
        }
    };

    View.OnClickListener signupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final String areaCode = areaCodeEdit.getText().toString();
            // A field holding only the prefix counts as empty; for example "+ " trims to "+" and
            // is rejected.
            if (AppUtils.isBlank(areaCode) || areaCode.trim().equals(COUNTRY_CODE_PREFIX)) {
                AppUtils.showToast(getActivity(), R.string.msg_area_code_can_not_be_empty);
                areaCodeEdit.requestFocus();
                return;
            }

            final String phone = phoneEdit.getText().toString();
            if (AppUtils.isBlank(phone)) {
                AppUtils.showToast(getActivity(), R.string.msg_phone_number_can_not_be_empty);
                phoneEdit.requestFocus();
                return;
            }

            final Dialog progressDialog = AppUtils.showProgressDialog(getActivity(), false);
            VerifyPhoneRequest verifyPhoneRequest = new VerifyPhoneRequest();
            verifyPhoneRequest.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(Object data) {
                    // The dialog is dismissed before the activity check, so it closes even when
                    // the fragment has been detached.
                    AppUtils.dismissDialog(progressDialog);
                    Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    Result result = (Result) data;
                    // A null result is treated as a failure and is still passed to
                    // showResultError.
                    if (result == null || result.isFail()) {
                        AppUtils.showResultError(activity, R.string.msg_verify_phone_fail, result);
                    } else {
                        // The next screen gets the trimmed text as typed, while the request gets
                        // the area code run through AmountFormatter.normalizeAmountInput.
                        SignupAdditionInfoActivity.start(activity, areaCode.trim(), phone.trim());
                        activity.finish();
                    }
                }
            });

            // areaCode will be like "+86"
            verifyPhoneRequest.execute(AmountFormatter.normalizeAmountInput(areaCode), phone.trim(),
                    String.valueOf(VerifyWay.SMS), AppUtils.getAndroidId());
        }
    };

    View.OnClickListener signupEmailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (signInUpListener != null)
                signInUpListener.onSignInUpWaySelected(SignInUpWay.EMAIL);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 300:
                // Cancelled picks or a missing intent leave both fields unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String name = data.getStringExtra("name");
                    areaNameView.setText(name);

                    String areaCode = CountryCodes.getAreaCode(data.getStringExtra("code"));
                    // The area name is always updated, but the code field is replaced only when
                    // the lookup returns a non-blank code, keeping the "+" prefix.
                    if (!AppUtils.isBlank(areaCode)) {
                        areaCodeEdit.setText(COUNTRY_CODE_PREFIX + areaCode);
                        phoneEdit.requestFocus();
                    }
                }
                break;
        }
    }
}
