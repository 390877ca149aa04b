/*
 * Shows a centered dialog with a QR code built from a content string, plus an info line of text;
 * show() creates it, lets a tap outside cancel it, and displays it. Both strings wait in fields
 * until onCreate. There the layout is set and the views bound before any drawing, because the
 * bound fields are null until ButterKnife.bind runs. A tap on the window view dismisses the
 * dialog.
 */
package com.privirex.app.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BitmapUtil;
import com.google.zxing.WriterException;

public class QRCodeDialog extends AlertDialog {

    @Bind(R.id.qr_code)
    ImageView mQRCodeImage;
    @Bind(R.id.info)
    TextView mInfoText;

    private String text;
    private String qrContent;

    public QRCodeDialog(Context context, String info, String qrContent) {
        super(context);
        this.text = info;
        this.qrContent = qrContent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_qr_code);
        ButterKnife.bind(this);
        getWindow().setGravity(Gravity.CENTER);
        // Square side is the screen width minus 30dp on each side; if dpToPx(30) gives 90 on a
        // 1080-wide screen, the code is 900 by 900 pixels.
        int qrCodeWH = AppUtils.getScreenSize().x - AppUtils.dpToPx(30) * 2;
        try {
            Bitmap bmp = BitmapUtil.generateQrCode(qrContent, qrCodeWH, qrCodeWH, getContext().getString(R.string
                    .bitcoin_kan));
            mQRCodeImage.setImageBitmap(bmp);
        } catch (WriterException ignore) {
        }
        mInfoText.setText(text);
    }

    @OnClick(R.id.window)
    public void onWindowClick() {
       dismiss();
    }

    public static void show(Context context, String info, String qrContent) {
        QRCodeDialog dialog = new QRCodeDialog(context, info, qrContent);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
