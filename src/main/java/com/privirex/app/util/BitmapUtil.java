package com.privirex.app.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * Bitmap helpers.
 */
public class BitmapUtil {

    /**
     * Encodes content as a black on white QR code of the given size, with centerText written on a
     * white label in the middle. The code uses the highest error correction, so it still scans
     * with the label covering its centre. A blank centerText draws no label.
     */
    public static Bitmap generateQrCode(String content, int width, int height, String centerText) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        if (centerText != null && centerText.trim().length() > 0) {
            Canvas canvas = new Canvas(bitmap);
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.BLACK);
            textPaint.setFakeBoldText(true);
            // The text is about a sixteenth of the code high, and its label stays within the
            // middle fifth, well inside what level H can restore.
            textPaint.setTextSize(height / 16f);
            Rect bounds = new Rect();
            textPaint.getTextBounds(centerText, 0, centerText.length(), bounds);
            float maxWidth = width / 5f;
            if (bounds.width() > maxWidth) {
                textPaint.setTextSize(textPaint.getTextSize() * maxWidth / bounds.width());
                textPaint.getTextBounds(centerText, 0, centerText.length(), bounds);
            }
            float padding = height / 60f;
            float cx = width / 2f;
            float cy = height / 2f;
            RectF label = new RectF(cx - bounds.width() / 2f - padding, cy - bounds.height() / 2f - padding,
                    cx + bounds.width() / 2f + padding, cy + bounds.height() / 2f + padding);
            Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            labelPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(label, padding, padding, labelPaint);
            canvas.drawText(centerText, cx - bounds.exactCenterX(), cy - bounds.exactCenterY(), textPaint);
        }
        return bitmap;
    }
}
