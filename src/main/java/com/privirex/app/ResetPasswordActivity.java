/*
 * Lets a user reset their account password by phone: they pick a country (or take the device's),
 * enter a number, request a verification code by SMS or voice, then submit that code with a new
 * password. A text watcher keeps the area code field starting with "+". Both sending a code and
 * resetting build the account identifier as the normalized area code followed by the trimmed phone
 * number. After a code is requested, a Handler-driven countdown disables the resend button for 60
 * seconds. The chosen locale and typed number go into the instance state and are reapplied on
 * restore, and a HomeWatcher records this screen and the number when Home is pressed.
 */
package com.privirex.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirex.app.customview.TextImageButton;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.account.ResetPasswordRequest;
import com.privirex.app.protocol.privirex.ResetPasswordTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.common.AccessType;
import com.privirex.app.protocol.common.VerifyWay;
import com.privirex.app.receiver.HomeWatcher;
import com.privirex.app.util.AmountFormatter;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.CountryCodes;
import com.privirex.app.util.SimpleAsyncTask;

public class ResetPasswordActivity extends BaseActivity {
    TextView areaNameView;
    TextView moreView;
    EditText phoneNumberInput;
    EditText areaCodeInput;
    EditText passwordInput;
    EditText verifyCodeInput;

    Button resetPasswordButton;
    TextImageButton resendButton;
    TextImageButton viewPasswordButton;

    /**
     * Created and started in setupViews and stopped in onDestroy; on a Home press it saves this
     * screen's name and the typed phone number through UserManager.
     */
    HomeWatcher smsReceiver;

    /**
     * Plain launch with no extras, so the screen starts from a stored phone number and the device
     * country only.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ResetPasswordActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        AppUtils.setupToolbar(this, R.string.title_activity_reset_password, true);

        areaNameView = (TextView) findViewById(R.id.area_name);
        moreView = (TextView) findViewById(R.id.more);
        phoneNumberInput = (EditText) findViewById(R.id.phone_number);
        areaCodeInput = (EditText) findViewById(R.id.area_code);
        passwordInput = (EditText) findViewById(R.id.password);
        verifyCodeInput = (EditText) findViewById(R.id.verify_code);

        resetPasswordButton = (Button) findViewById(R.id.reset_password);
        resendButton = (TextImageButton) findViewById(R.id.resend);
        viewPasswordButton = (TextImageButton) findViewById(R.id.view_password);

        SharedPreferences preferences = getSharedPreferences("privirex", Context.MODE_PRIVATE);
        // A non-blank stored phone number prefills the field, and in that case UserManager's
        // current-activity record is also cleared with false.
        if (!AppUtils.isBlank(preferences.getString("KEY_PHONE_NUMBER", ""))) {
            phoneNumberInput.setText(preferences.getString("KEY_PHONE_NUMBER", ""));
            UserManager.getInstance().clearCurrentActivity(false);
        }

        // Saved values applied here are partly overwritten, because setupViews below rewrites the
        // area code from the device country; onRestoreInstanceState, which Android calls after
        // onCreate, sets the saved locale and number again.
        if (savedInstanceState != null) {
            String locale = savedInstanceState.getString("locale");
            String phoneNumber = savedInstanceState.getString("phoneNumber");
            if (!AppUtils.isBlank(locale)) {
                String countryName = CountryCodes.getCountryName(locale);
                areaNameView.setText(countryName);
                areaCodeInput.setText(areaCodePrefix + CountryCodes.getAreaCode(locale));
                phoneNumberInput.setText(phoneNumber);
                phoneNumberInput.requestFocus();
            }
        }

        setupViews();
    }

    /**
     * Every area code value starts with this; the watcher, both validations and all setText calls
     * on the area code field rely on it.
     */
    static String areaCodePrefix = "+";

    /**
     * Set only by a country pick or a restore; while null, the device country code is what gets
     * saved in the instance state.
     */
    String selectedLocale;

    void setupViews() {

        // Seeds "+" and moves the cursor after it before the watcher is attached, so this first
        // setText doesn't pass through the watcher.
        areaCodeInput.setText(areaCodePrefix);
        Selection.setSelection(areaCodeInput.getText(), areaCodeInput.getText().length());
        areaCodeInput.addTextChangedListener(phoneTextWatcher);

        // A known device country replaces the bare prefix with "+" and its area code, then focus
        // moves on to the phone number.
        String locale = AppUtils.getCountryCode();
        if (!AppUtils.isBlank(locale)) {
            String countryName = CountryCodes.getCountryName(locale);
            areaNameView.setText(countryName);
            areaCodeInput.setText(areaCodePrefix + CountryCodes.getAreaCode(locale));
            phoneNumberInput.requestFocus();
        }

        areaNameView.setOnClickListener(countrySelectListener);
        moreView.setOnClickListener(countrySelectListener);

        resendButton.setImageResource(R.drawable.ic_refresh);
        viewPasswordButton.setImageResource(R.drawable.ic_watch);

        resendButton.setOnClickListener(sendCodeListener);
        viewPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.togglePasswordVisibility(passwordInput);
            }
        });

        resetPasswordButton.setOnClickListener(resetPasswordListener);


        smsReceiver = new HomeWatcher(this);
        smsReceiver.setListener(new HomeWatcher.OnHomePressListener() {

            @Override
            public void onHomePressed() {
                String name = AppUtils.getSimpleClassName(ResetPasswordActivity.this);
                UserManager.getInstance().saveCurrentActivity(name, phoneNumberInput.getText().toString(), null);
            }

            @Override
            public void onRecentAppsPressed() {

            }
        });
        smsReceiver.startWatching();

    }

    /**
     * Checks area code, phone, verification code and password in that order, stopping at the first
     * failure with its own toast; an area code that is only "+" counts as empty.
     */
    View.OnClickListener resetPasswordListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            final String areaCode = areaCodeInput.getText().toString();
            if (AppUtils.isBlank(areaCode) || areaCode.trim().equals(areaCodePrefix)) {
                AppUtils.showToast(ResetPasswordActivity.this, R.string.msg_area_code_can_not_be_empty);
                return;
            }
            String phoneNumber = phoneNumberInput.getText().toString();
            if (AppUtils.isBlank(phoneNumber)) {
                AppUtils.showToast(ResetPasswordActivity.this, R.string.msg_phone_number_can_not_be_empty);
                return;
            }
            final String verifyCode = verifyCodeInput.getText().toString();
            if (AppUtils.isBlank(verifyCode)) {
                AppUtils.showToast(ResetPasswordActivity.this, R.string.msg_verify_code_can_not_empty);
                return;
            }
            String password = passwordInput.getText().toString();
            if (AppUtils.isBlank(password)) {
                AppUtils.showToast(ResetPasswordActivity.this, R.string.msg_password_can_not_empty);
                return;
            }
            // The 4-character minimum is counted on the untrimmed text, while the value sent is
            // trimmed.
            if (password.length() < 4) {
                AppUtils.showToast(ResetPasswordActivity.this, R.string.msg_login_password_too_short);
                return;
            } else {
                // Sends the combined number, AppUtils.md5 of the trimmed password, VerifyWay.SMS
                // as the verify way, and the trimmed code, with this activity as the last
                // argument.
                ResetPasswordTask.execute(
                        AmountFormatter.normalizeAmountInput(areaCode.trim()) + phoneNumber.trim(),
                        AppUtils.md5(password.trim()),
                        VerifyWay.SMS, verifyCode.trim(), new OnTaskFinishedListener() {
                            @Override
                            public void onTaskFinished(int resultCode, String message, Object data) {
                                handleResetResult(resultCode, message, (Void) data);
                            }

                            public void handleResetResult(int resultCode, String message, Void data) {
                                // On failure the screen stays open so the user can try again; on
                                // success it shows a toast and closes.
                                if (Result.isFail(resultCode)) {
                                    AppUtils.showErrorMessage(ResetPasswordActivity.this, R.string.msg_reset_password_fail, message);
                                } else {

                                    AppUtils.showToast(ResetPasswordActivity.this, R.string.msg_reset_password_success);
                                    finish();
                                }
                            }
                        }, ResetPasswordActivity.this);
            }
        }
    };


    TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit that removes the leading "+" (for example "+44" becoming "44") resets the
            // field to just "+", dropping the digits, and puts the cursor at the end; the nested
            // setText re-enters this watcher but then passes the check, so it doesn't loop.
            if (!editable.toString().startsWith(areaCodePrefix)) {
                areaCodeInput.setText(areaCodePrefix);
                Selection.setSelection(areaCodeInput.getText(), areaCodeInput.getText().length());
            }
        }
    };

    View.OnClickListener countrySelectListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Request code 300 must match the check in onActivityResult.
            CountrySelectActivity.startForResult(ResetPasswordActivity.this, 300);
        }
    };
    /**
     * Checks area code and then phone, then opens a dialog to choose SMS or voice delivery; each
     * choice sends, dismisses the dialog and starts the countdown without waiting for the send
     * result.
     */
    View.OnClickListener sendCodeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            final String areaCode = areaCodeInput.getText().toString();
            if (AppUtils.isBlank(areaCode) || areaCode.trim().equals(areaCodePrefix)) {
                AppUtils.showToast(ResetPasswordActivity.this, R.string.msg_area_code_can_not_be_empty);
            } else {
                final String phoneNumber = phoneNumberInput.getText().toString();
                if (AppUtils.isBlank(phoneNumber)) {
                    AppUtils.showToast(ResetPasswordActivity.this, R.string.msg_phone_number_can_not_be_empty);
                } else {
                    final Dialog dialog = AppUtils.createDialogView(ResetPasswordActivity.this, R.layout.dialog_resend_verify_code);
                    dialog.findViewById(R.id.sms).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendVerifyCode(VerifyWay.SMS, areaCode, phoneNumber);
                            dialog.dismiss();
                            startCountdown();
                        }
                    });
                    dialog.findViewById(R.id.voice).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            sendVerifyCode(VerifyWay.VOICE, areaCode, phoneNumber);
                            dialog.dismiss();
                            startCountdown();
                        }
                    });
                }
            }
        }
    };

    /**
     * Seconds left to show on the resend button, set to 60 by startCountdown and decremented once
     * per countdownTask run.
     */
    private int countdownRemaining;
    private Handler handler = new Handler();
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // Post-decrement: from 60 the first run shows 59, and runs a second apart count down
            // until one shows 0; the next run sees 0, so the button is re-enabled with its refresh
            // icon about 60 seconds after the start.
            if (countdownRemaining-- > 0) {
                resendButton.setEnabled(false);
                resendButton.setText(String.valueOf(countdownRemaining));
                handler.postDelayed(countdownTask, 1000L);
            } else {
                resendButton.setEnabled(true);
                resendButton.setImageResource(R.drawable.ic_refresh);
            }
        }
    };

    /**
     * Requests a verification code for the number over the chosen way; the callback dismisses the
     * progress dialog, and a null or failed Result shows an error instead of the "sent" toast.
     */
    private void sendVerifyCode(final int verifyWay, final String areaCode, final String phoneNumber) {
        final Dialog progressDialog = AppUtils.showProgressDialog(ResetPasswordActivity.this, false);

        ResetPasswordRequest request = new ResetPasswordRequest();
        request.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                AppUtils.dismissDialog(progressDialog);
                Result response = (Result) result;
                if (response == null || response.isFail()) {
                    AppUtils.showResultError(ResetPasswordActivity.this, R.string.msg_verify_phone_fail, response);
                } else {
                    AppUtils.showToast(ResetPasswordActivity.this, R.string.msg_verify_code_has_been_sent);
                }
            }
        });

        String code = AmountFormatter.normalizeAmountInput(areaCode).trim();

        // Passes access type PHONE, the normalized area code joined to the trimmed number, the
        // Android ID, the verify way and an empty last value, all as strings.
        request.execute(String.valueOf(AccessType.PHONE), code + phoneNumber.trim(),
                AppUtils.getAndroidId(),
                String.valueOf(verifyWay), "");
    }

    /**
     * The first tick is posted at once, so the button turns into a counter straight away.
     */
    private void startCountdown() {
        countdownRemaining = 60;
        handler.post(countdownTask);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned name is shown whatever its code is, but selectedLocale and the area code
        // change only if that code maps to a non-blank area code.
        if (requestCode == 300 && resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra("name");
            areaNameView.setText(name);
            String code = CountryCodes.getAreaCode(data.getStringExtra("code"));
            if (!AppUtils.isBlank(code)) {
                selectedLocale = data.getStringExtra("code");
                areaCodeInput.setText(areaCodePrefix + code);
                phoneNumberInput.requestFocus();
            }
        }
    }

    /**
     * Both overloads store the same "locale" and "phoneNumber" keys that onCreate and
     * onRestoreInstanceState read, falling back to the device country for the locale.
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        outState.putString("locale", selectedLocale != null ? selectedLocale : AppUtils.getCountryCode());
        outState.putString("phoneNumber", phoneNumberInput.getText().toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("locale", selectedLocale != null ? selectedLocale : AppUtils.getCountryCode());
        outState.putString("phoneNumber", phoneNumberInput.getText().toString());
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String locale = savedInstanceState.getString("locale");
        String phoneNumber = savedInstanceState.getString("phoneNumber");
        // A blank saved locale leaves all fields as onCreate left them, including the phone
        // number.
        if (!AppUtils.isBlank(locale)) {
            selectedLocale = locale;
            String countryName = CountryCodes.getCountryName(locale);
            areaNameView.setText(countryName);
            areaCodeInput.setText(areaCodePrefix + CountryCodes.getAreaCode(locale));
            phoneNumberInput.setText(phoneNumber);
            phoneNumberInput.requestFocus();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending ticks keeps the countdown from touching views after destroy; the
        // watcher is null-checked because it is only created in setupViews.
        handler.removeCallbacks(countdownTask);
        if (smsReceiver != null) {
            smsReceiver.stopWatching();
        }
    }
}
