/*
 * Runs a withdrawal. The activity hosts WithdrawFragment, which shows the balance and address
 * passed to start() and lets the user enter an amount or scan an address. A tap on withdraw checks
 * both fields and shows a confirmation dialog, whose OK opens the security password dialog. The
 * password comes back through onActivityResult, is kept in a field and is sent with TransferTask.
 * If the server then asks for a verification code, VerifyCodeActivity is opened, and its code is
 * sent along with the kept password.
 */
package com.privirex.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.TransferTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

public class WithdrawActivity extends BaseActivity {

    /**
     * onActivityResult tells the returning screens apart only by these request codes, so they must
     * stay distinct.
     */
    static final int REQUEST_BIND_PHONE = 1;
    static final int REQUEST_VERIFY_CODE = 2;
    static final int REQUEST_SECURITY_PASSWORD = 3;
    static final int REQUEST_SCAN_QR = 100;

    public static void start(Context context, String balance, String address) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        intent.putExtra("balance", balance);
        intent.putExtra("address", address);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, new WithdrawFragment())
                    .commit();
        }
        AppUtils.setupToolbar(this, R.string.withdraw, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports the screen view on every resume, so each return to this screen from another
        // activity counts again.
        AnalyticsTracker.sendScreenView(AnalyticsTracker.withdraw);
    }

    public static class WithdrawFragment extends Fragment {

        private TextView balanceView;
        private EditText addressField;
        private EditText amountField;
        private Button withdrawButton;
        private ImageButton scanButton;

        /**
         * Set from the password result and kept for the verification-code retry, which resends it
         * with the code; it stays null until a password result has arrived.
         */
        private String securityPassword;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // The three checks are independent ifs; each needs RESULT_OK and a non-null Intent, so
            // a cancelled child screen changes nothing.
            if (requestCode == REQUEST_VERIFY_CODE && resultCode == Activity.RESULT_OK && data != null) {
                String code = data.getStringExtra("code");
                withdrawWithCode(securityPassword, code);
            }

            if (requestCode == REQUEST_SCAN_QR && resultCode == Activity.RESULT_OK && data != null) {
                final String qrResult = data.getStringExtra("qr_code");
                handleScannedAddress(qrResult);
            }

            if (requestCode == REQUEST_SECURITY_PASSWORD && resultCode == Activity.RESULT_OK && data != null) {
                securityPassword = data.getStringExtra("password");
                withdrawWithPassword(securityPassword);
            }
        }

        private void withdrawWithPassword(String securityPassword) {
            // Amount and address are read and trimmed at send time, so edits made while the
            // dialogs were open are what gets sent; the code argument is null on this first
            // attempt.
            TransferTask.execute(amountField.getText().toString().trim(), addressField.getText().toString().trim(), securityPassword, null, new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int resultCode, String responseString, Object responseObject) {
                    handleResult(resultCode, responseString, (Void) responseObject);
                }
                public void handleResult(int resultCode, String msg, Void result) {
                    // The answer can arrive after the fragment has left its activity, when
                    // getActivity would be null; such answers are dropped.
                    if (!isAdded()) return;
                    if (Result.isSuccess(resultCode)) {
                        AppUtils.showToast(getActivity(), R.string.msg_withdraw_accepted);
                        getActivity().finish();
                    } else {
                        AppUtils.showErrorMessage(getActivity(), R.string.msg_withdraw_fail, msg);
                        // After the error message, two failure codes start a follow-up: binding a
                        // phone, or entering a code whose result is resent through
                        // withdrawWithCode.
                        if (Result.isNeedBindPhone(resultCode)) {
                            BindPhoneActivity.startForResult(WithdrawFragment.this, REQUEST_BIND_PHONE);
                        } else if (Result.isNeedVerifyCode(resultCode)) {
                            VerifyCodeActivity.start(WithdrawFragment.this, REQUEST_VERIFY_CODE);
                        }
                    }
                }
            }, getActivity());
        }

        private void handleScannedAddress(String qrResult) {
            // A null parse result means the scanned text gave no address; the field is then
            // cleared rather than left with its old value.
            String address = AppUtils.parseBitcoinUri(qrResult);

            if (address != null) {
                addressField.setText(address);
            } else {
                AppUtils.showToast(getActivity(), R.string.msg_not_a_valid_bitcoin_address);
                addressField.setText("");
            }
        }

        private void withdrawWithCode(String token, String code) {
            // Same transfer as withdrawWithPassword, plus the code; here a user-verification
            // failure opens the login dialog instead of another follow-up screen.
            TransferTask.execute(amountField.getText().toString().trim(), addressField.getText().toString().trim(), token, code, new OnTaskFinishedListener() {
                @Override
                public void onTaskFinished(int resultCode, String responseString, Object responseObject) {
                    handleResult(resultCode, responseString, (Void) responseObject);
                }

                public void handleResult(int resultCode, String msg, Void result) {
                    if (!isAdded()) return;
                    if (Result.isSuccess(resultCode)) {
                        AppUtils.showToast(getActivity(), R.string.msg_withdraw_accepted);
                        getActivity().finish();
                    } else if (Result.isUserVerifyFail(resultCode)) {
                        AppUtils.showLoginRequiredDialog(getActivity());
                    } else {
                        AppUtils.showErrorMessage(getActivity(), R.string.msg_withdraw_fail, msg);
                    }
                }
            }, getActivity());
        }


        private void showConfirmDialog(String address, String amount) {
            // The dialog only shows the values. OK dismisses it and opens the password dialog,
            // whose result returns to this fragment under REQUEST_SECURITY_PASSWORD.
            final Dialog dialog = AppUtils.createDialogView(getActivity(), R.layout.dialog_withdraw_confirm);
            ((TextView) dialog.findViewById(R.id.info)).setText(address);
            ((TextView) dialog.findViewById(R.id.amount)).setText(amount);

            dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SecurityPasswordDialog.start(WithdrawFragment.this, REQUEST_SECURITY_PASSWORD,R.string.security_password_dialog_title);
                }
            });
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_withdraw, container, false);

            addressField = (EditText) rootView.findViewById(R.id.info);
            amountField = (EditText) rootView.findViewById(R.id.amount);
            withdrawButton = (Button) rootView.findViewById(R.id.withdraw);
            balanceView = (TextView) rootView.findViewById(R.id.balance);
            scanButton = (ImageButton) rootView.findViewById(R.id.scan);

            // Both values come from the Intent extras that start() puts on the hosting activity.
            balanceView.setText(getActivity().getIntent().getStringExtra("balance"));
            addressField.setText(getActivity().getIntent().getStringExtra("address"));

            withdrawButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String amount = amountField.getText().toString().trim();
                    String address = addressField.getText().toString().trim();
                    // Checks the trimmed values, amount first, so at most one toast appears per
                    // tap.
                    if (AppUtils.isBlank(amount)) {
                        AppUtils.showToast(getActivity(), R.string.msg_fund_can_not_null);
                    } else if (AppUtils.isBlank(address)) {
                        AppUtils.showToast(getActivity(), R.string.msg_address_can_not_null);
                    } else {
                        showConfirmDialog(addressField.getText().toString(),amountField.getText().toString());
                    }
                }
            });
            scanButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The scanned text returns under REQUEST_SCAN_QR as the qr_code extra and is
                    // handled by handleScannedAddress.
                    ScanActivity.startScan(WithdrawFragment.this, REQUEST_SCAN_QR, 0);
                }
            });
            amountField.addTextChangedListener(AppUtils.createAmountTextWatcher());

            return rootView;
        }
    }

}
