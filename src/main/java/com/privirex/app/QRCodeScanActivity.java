/*
 * Scans barcodes with the device camera and returns the first decoded value to the calling
 * activity. onCreate opens the camera, builds a ZBar scanner and a CameraPreview that feeds frames
 * to previewCb, and lays a centred frame image over the preview. Each frame is cropped to its
 * central region and scanned. On a hit the preview stops, a beep plays, and the decoded text plus
 * the caller's param1 go back in the result intent before the activity finishes. Autofocus repeats
 * once per second through autoFocusCB and doAutoFocus while previewing is true; onPause cancels
 * that loop and releases the camera, and onResume reopens it and rebuilds the preview.
 */
package com.privirex.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.GoogleAnalystics;
import com.privirex.app.util.Misc;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QRCodeScanActivity extends BaseActivity {

    /**
     * Passed to setResult as the result code when a code is read, so the caller compares
     * resultCode against it.
     */
    public static int REQUEST_GET_QR_CODE = 1;

    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    TextView scanText;
    Button scanButton;

    ImageScanner scanner;

    /**
     * Set after a frame decodes, and the scan button restarts scanning only then.
     */
    private boolean barcodeScanned = false;
    /**
     * Gates doAutoFocus so focus is never requested while the preview is stopped or the camera
     * released.
     */
    private boolean previewing = true;

    /**
     * Fraction of the preview used for both the overlay view and the scanner crop; at 0.5 a
     * 640x480 frame scans the central 320x240 region starting at (160,120).
     */
    private static float FRAME_WIDTH_RATIO = (float) 0.5;
    private static float FRAME_HEIGHT_RATIO = (float) 0.5;

    private FrameLayout mPreviewLayout;
    private ImageView mOverlay;

    /**
     * Value from the launching intent, echoed unchanged in the result; Integer.MAX_VALUE when the
     * extra is absent.
     */
    private int mParam1;

    private ToneGenerator toneGen1;

    static {
        // Runs once when the class is first initialised, before onCreate creates any ZBar scanner.
        System.loadLibrary("iconv");
    }

    /**
     * param1 travels in the intent and comes back beside the decoded code.
     */
    public static void startActivityForResult(Activity context, int requestCode, int param1) {
        Intent intent = new Intent(context, QRCodeScanActivity.class);
        intent.putExtra("param1", param1);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mParam1 = getIntent().getIntExtra("param1", Integer.MAX_VALUE);

        setContentView(R.layout.activity_qr_code_scan);

        Misc.initToolbar(this, R.string.scan_qr_code, true);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        autoFocusHandler = new Handler();
        mCamera = getCameraInstance();

        /* Instance barcode scanner */
        scanner = new ImageScanner();
        // Density 3 makes ZBar scan every third row and column, trading some accuracy for speed.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);

        mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
        mPreviewLayout = (FrameLayout) findViewById(R.id.cameraPreview);
        mPreviewLayout.addView(mPreview);

        mOverlay = new ImageView(this);
        mOverlay.setImageResource(R.drawable.image_camera_frame);
        mOverlay.setBackgroundColor(getResources().getColor(R.color.transparent));

        mPreviewLayout.addView(mOverlay);

        scanText = (TextView) findViewById(R.id.scanText);
        scanButton = (Button) findViewById(R.id.ScanButton);

        // Restarts a stopped scan: reattaches the frame callback, restarts the preview, sets
        // previewing so the focus loop runs again, and starts a focus.
        scanButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (barcodeScanned) {
                    barcodeScanned = false;
                    scanText.setText("Scanning...");
                    mCamera.setPreviewCallback(previewCb);
                    mCamera.startPreview();
                    previewing = true;
                    mCamera.autoFocus(autoFocusCB);
                }
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Layout size is read here rather than in onCreate, where it is still zero; a 1080x1500
        // layout gives a centred 540x750 frame.
        if (hasFocus) {
            int width = mPreviewLayout.getWidth();
            int height = mPreviewLayout.getHeight();

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) (width * FRAME_WIDTH_RATIO), (int) (height * FRAME_HEIGHT_RATIO));
            layoutParams.gravity = Gravity.CENTER;

            mOverlay.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any queued focus request; releaseCamera also clears previewing, so a request
        // already running skips the camera.
        autoFocusHandler.removeCallbacks(doAutoFocus);
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toneGen1 != null) {
            toneGen1.release();
            toneGen1 = null;
        }
    }

    /**
     * Returns null instead of throwing when the camera cannot be opened.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open();
        } catch (Exception e) {
        }
        return c;
    }

    private void releaseCamera() {
        if (mCamera != null) {
            previewing = false;
            // The callback is detached before release so no frame is delivered for a released
            // camera.
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing)
                mCamera.autoFocus(autoFocusCB);
        }
    };

    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();

            // Y800 makes ZBar read the buffer as 8-bit greyscale, one byte per pixel.
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);

            int actualFrameWidth = (int) (size.width * FRAME_HEIGHT_RATIO);
            int actualFrameHeight = (int) (size.height * FRAME_WIDTH_RATIO);

            // Halving the leftover space centres the crop.
            int offset_x = (int) ((size.width - actualFrameWidth) / 2);
            int offset_y = (int) ((size.height - actualFrameHeight) / 2);

            barcode.setCrop((int) offset_x, (int) offset_y, actualFrameWidth, (int) actualFrameHeight);

            int result = scanner.scanImage(barcode);

            // A nonzero result means at least one symbol was decoded.
            if (result != 0) {
                previewing = false;
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();

                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                    barcodeScanned = true;

                    // Created on the first hit and released in onDestroy.
                    if (toneGen1 == null) {
                        toneGen1 = new ToneGenerator(
                                AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME);
                    }
                    toneGen1.startTone(ToneGenerator.TONE_PROP_BEEP);

                    Intent intent = new Intent();
                    intent.putExtra("qr_code", sym.getData());
                    intent.putExtra("param1", mParam1);
                    setResult(REQUEST_GET_QR_CODE, intent);

                    finish();
                }
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            // Each completed focus schedules the next one a second later, a loop that stops once
            // previewing is false or onPause removes the callback.
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        GoogleAnalystics.sendScreen(GoogleAnalystics.QR_CODE_SCAN);
        if (mCamera == null) {
            mCamera = getCameraInstance();
            // The camera is tried again on the next resume; until then the user is told.
            if (mCamera == null) {
                Misc.showToast(this, R.string.msg_fail_and_retry_later);
            }
            // The old preview is replaced by one bound to the new camera, inserted at index 0 so
            // the overlay stays on top.
            mPreviewLayout.removeView(mPreview);
            mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
            mPreviewLayout.addView(mPreview, 0);
            previewing = true;
        }
    }
}
