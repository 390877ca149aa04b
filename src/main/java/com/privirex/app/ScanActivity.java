/*
 * Scans a QR code with the camera and hands its text back to the caller. Callers start it for a
 * result with an int that the embedded fragment reads from the launch intent and returns as
 * "param1", next to the scanned text under "qr_code". The activity asks for camera permission on
 * create and forwards permission results to ScanPermissions. A denial or never-ask-again shows a
 * prompt that closes the screen. The fragment's scanner view holds the camera only between
 * onResume and onPause.
 */
package com.privirex.app;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ScanActivity extends BaseActivity {


    /**
     * The param1 value comes back unchanged in the result intent, and this overload delivers the
     * result to the given activity.
     */
    public static void startScan(Activity activity, int requestCode, int param1) {
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra("param1", param1);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    @NeedsPermission({Manifest.permission.CAMERA})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.requestPermission(this, Manifest.permission.CAMERA);
        setContentView(R.layout.activity_scan);
        AppUtils.setupToolbar(this, R.string.title_activity_scan, true);
    }

    /**
     * Same as the Activity overload, except that the result goes to the fragment's
     * onActivityResult.
     */
    public static void startScan(Fragment fragment, int requestCode, int param1) {
        Intent intent = new Intent(fragment.getActivity(), ScanActivity.class);
        intent.putExtra("param1", param1);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ScanPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * A plain denial and never-ask-again are handled alike, with a prompt whose button finishes
     * the activity.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA})
    @OnNeverAskAgain({Manifest.permission.CAMERA})
    void onCameraPermissionDenied() {
        AppUtils.showPromptDialog(this, getString(R.string.msg_permission_camera_denied), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    public static class QRScanActivityFragment extends Fragment implements ZXingScannerView
            .ResultHandler {
        private ZXingScannerView scannerView;
        private int requestCode;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // If the extra is missing this defaults to Integer.MAX_VALUE, which is then what comes
            // back as param1.
            requestCode = getActivity().getIntent().getIntExtra("param1", Integer.MAX_VALUE);
            scannerView = new ZXingScannerView(getActivity());
            return scannerView;
        }



        @Override
        public void onResume() {
            super.onResume();
            // The handler is registered again on every resume, before the camera restarts.
            scannerView.setResultHandler(this);
            // Start camera on resume
            scannerView.startCamera();
        }

        @Override
        public void handleResult(Result result) {
            // isAdded guards getActivity, which can return null once the fragment is detached.
            if (isAdded()) {
                Intent intent = new Intent();
                intent.putExtra("qr_code", result.getText());
                intent.putExtra("param1", requestCode);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            // Stopping here pairs with startCamera in onResume, so the camera is released whenever
            // the screen is paused.
            scannerView.stopCamera();
        }
    }
}
