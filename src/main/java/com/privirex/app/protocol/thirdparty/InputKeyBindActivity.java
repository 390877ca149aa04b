/*
 * Collects an access key and a secret key for a third-party market, typed in or filled from QR
 * scans, stores them as that market's binding, and then checks them by loading the account. The
 * market id arrives as the "market_id" extra set by start and is used for both the help URL and
 * the registry lookup. Each scan button launches ScanActivity with the shared request code and a
 * target number, and onActivityResult routes the scanned text to the field whose target matches. A
 * non-empty account result closes the screen, while a missing or empty one offers to clear the
 * market and restart its bind flow.
 */
package com.privirex.app.protocol.thirdparty;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirex.app.R;
import com.privirex.app.ScanActivity;
import com.privirex.app.UserManager;
import com.privirex.app.WebViewActivity;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;

import java.util.HashMap;

public class InputKeyBindActivity extends BaseActivity {
    public static int KEY_TYPE_ACCESS = 0;
    public static int KEY_TYPE_SECRET = 1;
    public static final int RESULT_KEYS = RESULT_FIRST_USER;
    static int REQUEST_CODE_SCAN = 100;
    private EditText accessKeyInput;
    private EditText secretKeyInput;
    private Button bindButton;
    private String marketId;
    /**
     * Sent to ScanActivity as the target and read back from the "param1" extra; the two targets
     * must differ, or a scanned secret could land in the access field.
     */
    private int accessKeyTarget = 1;
    private int secretKeyTarget = 2;
    private TextView helpLink;

    public static void start(Context context, String marketId) {
        Intent intent = new Intent(context, InputKeyBindActivity.class);
        intent.putExtra("market_id", marketId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and then shared by the bind, help and submit paths.
        marketId = getIntent().getStringExtra("market_id");
        setContentView(R.layout.activity_input_bind_key);
        AppUtils.setupToolbar(this, R.string.bind_trade_account, true);

        accessKeyInput = (EditText) findViewById(R.id.access_key);
        secretKeyInput = (EditText) findViewById(R.id.secret_key);
        bindButton = (Button) findViewById(R.id.bind);

        bindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = accessKeyInput.getText().toString();
                String secretKey = secretKeyInput.getText().toString();

                // The fields are checked in order and only the first blank one is reported;
                // submitKeys runs only after both checks pass.
                if (AppUtils.isBlank(key)) {
                    AppUtils.showToast(InputKeyBindActivity.this, R.string.msg_access_key_cannot_null);
                    return;
                }

                if (AppUtils.isBlank(secretKey)) {
                    AppUtils.showToast(InputKeyBindActivity.this, R.string.msg_secret_key_cannot_null);
                    return;
                }

                submitKeys(key, secretKey, marketId);
            }
        });

        helpLink = (TextView) findViewById(R.id.whats_this);
        helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For market id "46", this appends help/bind_trade_account/46 directly to the main
                // host string.
                String url = UserManager.getInstance().getMainHost() + "help/bind_trade_account/" + marketId;
                WebViewActivity.start(InputKeyBindActivity.this, url);
            }
        });

        findViewById(R.id.scan_access_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.startScan(InputKeyBindActivity.this, REQUEST_CODE_SCAN, accessKeyTarget);
            }
        });

        findViewById(R.id.scan_secret_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScanActivity.startScan(InputKeyBindActivity.this, REQUEST_CODE_SCAN, secretKeyTarget);
            }
        });
    }

    /**
     * The keys are saved before they are checked, so the binding stays stored even when the
     * account load comes back empty.
     */
    public void submitKeys(String key, String secretKey, String marketId) {
        final String accessKey = key;
        final String secret = secretKey;
        // Anonymous HashMap subclass filled by an instance initializer, which is why the keys are
        // first copied into final locals.
        UserManager.getInstance().saveTradeMarketBinding(marketId, "", new HashMap<String, String>() {
            {
                put("access_key", accessKey);
                put("secret_key", secret);
            }
        });

        // Returns null for any id that is not a key in the registry's map, such as "5".
        final Market market = MarketRegistry.getMarket(marketId);
        final ProgressDialog progressDialog = AppUtils.showProgressDialog(this, false);
        // onLoaded is the only place the progress dialog is dismissed, so it stays up until the
        // market calls back.
        market.loadAccount(new MarketCallback() {
            @Override
            public void onLoaded(final Market freshMarket) {
                AppUtils.dismissDialog(progressDialog);
                AccountInfo2 accountInfo = freshMarket.getAccountInfo();
                // A null info object and a list with no entries are both treated as a likely key
                // error.
                if (accountInfo == null || accountInfo.getEntries().size() <= 0) {
                    AlertDialog alertDialog = new AlertDialog.Builder(InputKeyBindActivity.this)
                            .setTitle(R.string.prompt)
                            .setMessage(R.string.msg_get_account_info_fail_maybe_key_error)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Closes this screen first, then clears the market and
                                    // restarts its own bind flow with this activity as context and
                                    // no fragment.
                                    finish();
                                    freshMarket.clearCache();
                                    freshMarket.bindAccount(InputKeyBindActivity.this, null);
                                }
                            })
                            .create();
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                } else {
                    // The screen is finished before the toast, the event and the lock setup, and
                    // all three still use this activity as their context.
                    finish();
                    AppUtils.showToast(InputKeyBindActivity.this, R.string.msg_first_refresh_slow, 1);
                    AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.select, AnalyticsTracker.tradeBindSuccessPrefix + freshMarket.getSymbol());
                    AppUtils.requireLockSetup(InputKeyBindActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.sendScreenView(AnalyticsTracker.tradeBindQrCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked. A missing "param1" defaults to Integer.MAX_VALUE, which
        // matches neither target, so no field changes.
        if (requestCode == REQUEST_CODE_SCAN && data != null) {
            int param1 = data.getIntExtra("param1", Integer.MAX_VALUE);
            String result = data.getStringExtra("qr_code");

            if (param1 == accessKeyTarget) {
                accessKeyInput.setText(result);
            } else if (param1 == secretKeyTarget) {
                secretKeyInput.setText(result);
            }
        }
    }
}
