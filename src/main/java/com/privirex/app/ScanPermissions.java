/*
 * Checks the camera permission before ScanActivity sets itself up. If the permission is held, the
 * activity's onCreate runs with the given Bundle right away; otherwise the Bundle is parked in the
 * static pendingCallback and the system is asked with request code 11. The activity must forward
 * the answer to onRequestPermissionsResult. On a grant it replays onCreate through the callback,
 * and on any refusal it calls onCameraPermissionDenied.
 */
package com.privirex.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * 扫描页面权限处理
 */
final class ScanPermissions {

    private static final int REQUEST_CAMERA_PERMISSION = 11;
    private static final String[] CAMERA_PERMISSIONS = { "android.permission.CAMERA" };
    /**
     * Static, so it lives on between the request and the answer; it holds the activity weakly and
     * is cleared once the answer is handled, when the target-SDK check passes.
     */
    private static GrantableRequest pendingCallback;

    private ScanPermissions() {}

    static void startScanWithPermission(ScanActivity activity, Bundle bundle) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            activity.onCreate(bundle);
        } else {
            pendingCallback = new ScanPermissionCallback(activity, bundle);
            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CAMERA_PERMISSION);
        }
    }

    static void onRequestPermissionsResult(ScanActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                // Grant results are trusted when the app targets Android M or later, or when the
                // permission is already held; an older target without it is treated as denied.
                if (PermissionUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M || PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // 权限赋予成功
                        if (pendingCallback != null) {
                            pendingCallback.grant();
                        }
                    } else {
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                            // "Never ask again" was selected
                            activity.onCameraPermissionDenied();
                        } else {
                            // 拒绝后再申请
                            activity.onCameraPermissionDenied();
                        }
                    }
                    pendingCallback = null;
                } else {
                    activity.onCameraPermissionDenied();
                }
                break;
            // Codes from other requests made on the same activity fall through here untouched.
            default:
                break;
        }
    }

    private static final class ScanPermissionCallback implements GrantableRequest {

        private final WeakReference<ScanActivity> activityRef;
        private final Bundle bundle;

        private ScanPermissionCallback(ScanActivity activity, Bundle bundle) {
            activityRef = new WeakReference<>(activity);
            this.bundle = bundle;
        }

        @Override
        public void proceed() {
            ScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CAMERA_PERMISSION);
        }

        @Override
        public void cancel() {
            ScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onCameraPermissionDenied();
        }

        @Override
        public void grant() {
            ScanActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Replays onCreate with the Bundle captured at request time, unless the activity has
            // already been collected.
            activity.onCreate(bundle);
        }
    }
}
