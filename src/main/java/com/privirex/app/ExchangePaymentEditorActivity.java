/*
 * Lets the user create or edit one exchange payment method for a currency, with an optional
 * auto-payment link chosen by keyword match. start packs the currency code and, for edits, the
 * method as JSON into the intent; onCreate restores them and fetches link metadata. Once that
 * metadata arrives, each title or description change recomputes linkId and shows or hides the
 * auto-config block. Submitting validates the text and opens a password dialog, and
 * onActivityResult then adds a new method or modifies the passed one. A picked image is decoded as
 * a barcode whose text fills the link parameter.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.InputStream;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.privirex.app.dialog.SecurityPasswordDialog;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeAddPaymentMethodTask;
import com.privirex.app.protocol.privirex.ExchangeModifyPaymentMethodTask;
import com.privirex.app.protocol.privirex.ExchangePaymentMethodMetaTask;
import com.privirex.app.protocol.privirex.common.model.ExchangeCurrencyPaymentMethod;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.AppUtils;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

public class ExchangePaymentEditorActivity extends BaseActivity {

    @Bind(R.id.title)
    EditText mTitle;
    @Bind(R.id.desc)
    EditText mDesc;
    @Bind(R.id.auto_config_layout)
    RelativeLayout mAutoConfigLayout;
    @Bind(R.id.param)
    EditText mParam;

    private String currencyCode;
    private ExchangeCurrencyPaymentMethod paymentMethod;
    /**
     * Id of the auto-payment link the parameter belongs to; -1 means none matched. It is loaded
     * from an edited method, then replaced by updateAutoConfig once metadata arrives.
     */
    private int linkId = -1;
    /**
     * The image picker (100) and the password dialog (1) use different request codes so
     * onActivityResult can tell their results apart.
     */
    private static int pickImageRequestCode = 100;
    /**
     * Null until the metadata request succeeds; the test button and the text-change handler do
     * nothing while it is null.
     */
    private ExchangePaymentMethodMetaTask.PaymentMethodMeta paymentMethodMeta;
    int passwordRequestCode = 1;

    /**
     * Passing a null method opens the editor in add mode; otherwise the method travels as JSON,
     * and its presence later selects the modify request.
     */
    public static void start(Context context, String currencyCode, ExchangeCurrencyPaymentMethod paymentMethod) {
        Intent intent = new Intent(context, ExchangePaymentEditorActivity.class);
        intent.putExtra("currency_code", currencyCode);
        if (paymentMethod != null) {
            intent.putExtra("payment_method", new Gson().toJson(paymentMethod, ExchangeCurrencyPaymentMethod.class));
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_payment_editor);
        ButterKnife.bind(this);
        AppUtils.setupToolbar(this, R.string.title_activity_exchange_payment_editor, true);

        currencyCode = getIntent().getStringExtra("currency_code");
        String paymentMethodJson = getIntent().getStringExtra("payment_method");
        // Binding ran before these setText calls, so they already fire OnTextChanged; nothing
        // happens then because paymentMethodMeta is still null.
        if (!AppUtils.isBlank(paymentMethodJson)) {
            paymentMethod = new Gson().fromJson(paymentMethodJson, ExchangeCurrencyPaymentMethod.class);
            mTitle.setText(paymentMethod.getTitle());
            mDesc.setText(paymentMethod.getDescription());
            mParam.setText(paymentMethod.getOpenLinkPara());
            linkId = paymentMethod.getOpenLinkId();
        }

        // The metadata may arrive after the user has started typing; handleMetaResult then runs
        // updateAutoConfig once against whatever text is present at that moment.
        ExchangePaymentMethodMetaTask.execute(new OnTaskFinishedListener<ExchangePaymentMethodMetaTask.PaymentMethodMeta>() {
            @Override
            public void onTaskFinished(int code, String error, ExchangePaymentMethodMetaTask.PaymentMethodMeta model) {
                handleMetaResult(code, error, model);
            }

            public void handleMetaResult(int code, String error, ExchangePaymentMethodMetaTask.PaymentMethodMeta model) {
                if (Result.isFail(code)) {
                    AppUtils.showToast(ExchangePaymentEditorActivity.this, error);
                } else {
                    paymentMethodMeta = model;
                    updateAutoConfig();
                }
            }
        }, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            try {
                Bitmap bitmap;
                InputStream in = getContentResolver().openInputStream(uri);
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    if (in != null) {
                        in.close();
                    }
                }
                // ZXing needs raw ARGB pixels: width times height ints, read row by row with a
                // stride equal to the width. For example, a 640x480 image gives 307200 ints.
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0,
                        bitmap.getWidth(), bitmap.getHeight());
                RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
                BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
                MultiFormatReader reader = new MultiFormatReader();
                // decode throws when no barcode is found. That case, a failed stream open and a
                // null bitmap from an undecodable image all land in the catch below and show the
                // scan-failure toast.
                com.google.zxing.Result result = reader.decode(binaryBitmap);
                mParam.setText(result.getText());
            } catch (Exception e) {
                AppUtils.showToast(this, R.string.msg_scan_image_fail);
            }

        }

        // The values are read from the fields now, after the password dialog returns, not when
        // submit was pressed; linkId is whatever the last keyword match left.
        if (requestCode == passwordRequestCode && resultCode == Activity.RESULT_OK && data != null) {
            String title = mTitle.getText().toString();
            String desc = mDesc.getText().toString();
            String password = data.getStringExtra("password");
            int openLinkId = linkId;
            String param = mParam.getText().toString();

            // A null paymentMethod means the editor was started without one, so a new method is
            // added under currencyCode; otherwise the existing method is modified by its id. On
            // success, either path shows a toast and closes the screen.
            if (paymentMethod == null) {
                ExchangeAddPaymentMethodTask.execute(currencyCode, title, desc, openLinkId, param, password, new OnTaskFinishedListener<Void>() {
                    @Override
                    public void onTaskFinished(int code, String error, Void model) {
                        handleAddResult(code, error, model);
                    }

                    public void handleAddResult(int code, String error, Void model) {
                        if (Result.isFail(code)) {
                            AppUtils.showToast(ExchangePaymentEditorActivity.this, error);
                        } else {
                            AppUtils.showToast(ExchangePaymentEditorActivity.this, R.string.msg_success);
                            finish();
                        }
                    }
                }, this);
            } else {
                ExchangeModifyPaymentMethodTask.execute(paymentMethod.getId(), title, desc, openLinkId, param, password, new OnTaskFinishedListener<Void>() {
                    @Override
                    public void onTaskFinished(int code, String error, Void model) {
                        handleModifyResult(code, error, model);
                    }

                    public void handleModifyResult(int code, String error, Void model) {
                        if (Result.isFail(code)) {
                            AppUtils.showToast(ExchangePaymentEditorActivity.this, error);
                        } else {
                            AppUtils.showToast(ExchangePaymentEditorActivity.this, R.string.msg_success);
                            finish();
                        }
                    }
                }, this);
            }
        }
    }

    @OnClick({R.id.submit, R.id.help, R.id.open, R.id.test, R.id.clear})
    public void onSubmitClick(View view) {
        String title;
        String desc;
        String param;
        // One handler serves five buttons, dispatched on the clicked view's id.
        switch (view.getId()) {
            case R.id.open:
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, pickImageRequestCode);
                break;

            // Test does nothing until the metadata has loaded. It then needs a non-blank
            // parameter, builds the link from linkId and that parameter, and shows a failure toast
            // if no browser opens it.
            case R.id.test:
                if (paymentMethodMeta != null) {
                    String url;
                    param = mParam.getText().toString();
                    if (AppUtils.isBlank(param)) {
                        AppUtils.showToast(this, R.string.msg_please_open_picture_first);
                    } else {
                        url = paymentMethodMeta.formatLink(linkId, param);
                        if (!AppUtils.openUrlInBrowser(this, url)) {
                            AppUtils.showToast(this, R.string.msg_test_fail);
                        }
                    }
                }
                break;

            case R.id.clear:
                mParam.setText("");
                break;

            // Help opens a page keyed by the current linkId. With host H and linkId 3 the URL is H
            // + "help/exchange_auto_payment_config/3"; with no match it ends in -1.
            case R.id.help:
                AppUtils.openUrlInBrowser(this, UserManager.getInstance().getMobileHost() + "help/exchange_auto_payment_config/" + linkId);
                break;

            // Submit checks the title and then the description, focusing the first blank one. Only
            // when both have text does it ask for the password, whose result continues in
            // onActivityResult.
            case R.id.submit:
                title = mTitle.getText().toString();
                desc = mDesc.getText().toString();
                if (AppUtils.isBlank(title)) {
                    AppUtils.showToast(this, R.string.msg_title_can_not_null);
                    mTitle.requestFocus();
                } else if (AppUtils.isBlank(desc)) {
                    AppUtils.showToast(this, R.string.msg_detail_can_not_null);
                    mDesc.requestFocus();
                } else {
                    SecurityPasswordDialog.start(this, passwordRequestCode);
                }
                break;
        }
    }

    @OnTextChanged({R.id.title, R.id.desc})
    public void OnTextChanged(CharSequence text) {
        if (paymentMethodMeta != null) {
            updateAutoConfig();
        }
    }

    /**
     * Requires paymentMethodMeta to be non-null; both callers check it first.
     */
    private void updateAutoConfig() {
        String title = AppUtils.nullToEmpty(mTitle.getText().toString());
        String desc = AppUtils.nullToEmpty(mDesc.getText().toString());
        // Title and description are joined with no separator; for example, "Bank" and "Transfer"
        // give "BankTransfer".
        int openLinkId = paymentMethodMeta.matchKeywords(title + desc);

        // A non-negative id shows the auto-config block and becomes linkId. Any negative result
        // hides the block and resets linkId to -1, which also replaces an id loaded from an edited
        // method.
        if (openLinkId >= 0) {
            mAutoConfigLayout.setVisibility(View.VISIBLE);
            linkId = openLinkId;
        } else {
            mAutoConfigLayout.setVisibility(View.GONE);
            linkId = -1;
        }
    }
}
