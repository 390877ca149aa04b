/*
 * Loads the deposit address once, in onCreate, through GetTransferInAddressTask and keeps it in
 * the address field. On success showAddress puts the text on screen and renders a QR code sized
 * from the screen width. The copy button reads the same field, so it does nothing until the load
 * has succeeded.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.GetTransferInAddressTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.BitmapUtil;
import com.google.zxing.WriterException;

/**
 * Shows the wallet's deposit (transfer-in) address as text and as a QR code, with a button that
 * copies the address to the clipboard.
 */
public class DepositActivity extends BaseActivity {
    private TextView mAddress;
    private ImageView mQrCode;

    /**
     * Null until GetTransferInAddressTask has returned a verified address.
     */
    private String address;

    public static void start(Context context) {
        Intent intent = new Intent(context, DepositActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        AppUtils.setupToolbar(this, R.string.deposit_address, true);

        mAddress = (TextView) findViewById(R.id.address);
        mQrCode = (ImageView) findViewById(R.id.qr_code);
        ((Button) findViewById(R.id.copy)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignored until the address has loaded.
                if (!AppUtils.isBlank(address)) {
                    AppUtils.copyToClipboard(address);
                    AppUtils.showToast(DepositActivity.this, R.string.msg_have_copy_to_clipboard);
                }
            }
        });

        // Called only here, so the address is fetched once per activity creation.
        loadAddress();
    }

    private void loadAddress() {
        // The activity is passed as the second argument along with the listener.
        GetTransferInAddressTask.execute(new OnTaskFinishedListener<String>() {
            @Override
            public void onTaskFinished(int code, String message, String result) {
                // On failure the message is toasted and address stays null, so the text, the QR
                // code and the copy button all stay empty or inactive.
                if (Result.isFail(code)) {
                    AppUtils.showToast(DepositActivity.this, message);
                    return;
                }
                address = result;
                showAddress();
            }
        }, this);
    }

    private void showAddress() {
        // Set before the blank check, so a null address clears the text instead of showing "null".
        mAddress.setText(AppUtils.nullToEmpty(address));
        // A blank address gets no QR code.
        if (AppUtils.isBlank(address)) {
            return;
        }
        // The code takes the screen width less a 30 dp margin on each side, as in QRCodeDialog.
        int size = AppUtils.getScreenSize().x - AppUtils.dpToPx(30) * 2;
        // If encoding throws WriterException the image stays empty while the address text remains
        // shown.
        try {
            Bitmap bmp = BitmapUtil.generateQrCode(address, size, size, getString(R.string.bitcoin_kan));
            mQrCode.setImageBitmap(bmp);
        } catch (WriterException ignore) {
        }
    }
}
