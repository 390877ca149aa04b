/*
 * Gates two avatar-screen actions behind runtime permissions: storage access before AvatarActivity
 * prepares its temp file, and camera access before it opens the camera. Each request method runs
 * the action at once when the permission is already held; otherwise it asks the system with its
 * own request code. The activity must forward the answer to onRequestPermissionsResult, which
 * dispatches on that code. Only the storage path parks its Bundle in the static pendingCallback,
 * so a grant can replay prepareTempFile with the same Bundle; the camera path keeps no state and
 * simply calls openCamera.
 */
package com.privirex.app;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * 头像修改页面权限处理
 */
final class AvatarPermissions {

    /**
     * Request codes tell the two answers apart in onRequestPermissionsResult; they must differ
     * from each other and from any other code the activity passes to requestPermissions.
     */
    private static final int REQUEST_STORAGE_PERMISSION = 0;
    private static final int REQUEST_CAMERA_PERMISSION = 1;
    private static final String[] STORAGE_PERMISSIONS = { "android.permission.WRITE_EXTERNAL_STORAGE" };
    private static final String[] CAMERA_PERMISSIONS = { "android.permission.CAMERA" };
    /**
     * Shared by every AvatarActivity instance; set only when a storage request is actually sent,
     * overwritten by a later one, and cleared once the storage answer is handled in the first
     * branch below.
     */
    private static GrantableRequest pendingCallback;

    private AvatarPermissions() {}

    static void requestStorage(AvatarActivity activity, Bundle bundle) {
        if (PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
            activity.prepareTempFile(bundle);
            return;
        }

        // The callback keeps the Bundle so that the grant can finish the same work requestStorage
        // would have done directly.
        pendingCallback = new AvatarPermissionCallback(activity, bundle);
        ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE_PERMISSION);
    }

    static void requestCamera(AvatarActivity activity) {
        if (PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
            activity.openCamera();
            return;
        }

        ActivityCompat.requestPermissions(activity, CAMERA_PERMISSIONS, REQUEST_CAMERA_PERMISSION);
    }

    static void onRequestPermissionsResult(AvatarActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:
                // The answer is read from grantResults when the app targets Android M or later, or
                // when the permission is held anyway; for an older target without the permission
                // it counts as denied.
                if (PermissionUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M || PermissionUtils.hasSelfPermissions(activity, STORAGE_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // 权限赋予成功
                        if (pendingCallback != null) {
                            pendingCallback.grant();
                        }
                    } else {
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, STORAGE_PERMISSIONS)) {
                            // "Never ask again" was selected
                            activity.onStoragePermissionDenied();
                        } else {
                            // 拒绝后再申请
                            activity.onStoragePermissionDenied();
                        }
                    }
                    pendingCallback = null;
                } else {
                    activity.onStoragePermissionDenied();
                }
                break;
            case REQUEST_CAMERA_PERMISSION:
                if (PermissionUtils.getTargetSdkVersion(activity) >= Build.VERSION_CODES.M || PermissionUtils.hasSelfPermissions(activity, CAMERA_PERMISSIONS)) {
                    if (PermissionUtils.verifyPermissions(grantResults)) {
                        // 权限赋予成功
                        activity.openCamera();
                    } else {
                        if (!PermissionUtils.shouldShowRequestPermissionRationale(activity, CAMERA_PERMISSIONS)) {
                            // "Never ask again" was selected
                            activity.onCameraPermissionDenied();
                        } else {
                            // 拒绝后再申请
                            activity.onCameraPermissionDenied();
                        }
                    }
                } else {
                    activity.onCameraPermissionDenied();
                }
                break;
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a pending request does not keep a
     * destroyed activity alive; every method returns silently once the activity has been
     * collected.
     */
    private static final class AvatarPermissionCallback implements GrantableRequest {

        private final WeakReference<AvatarActivity> activityRef;
        private final Bundle bundle;

        private AvatarPermissionCallback(AvatarActivity activity, Bundle bundle) {
            activityRef = new WeakReference<>(activity);
            this.bundle = bundle;
        }

        @Override
        public void proceed() {
            AvatarActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            ActivityCompat.requestPermissions(activity, STORAGE_PERMISSIONS, REQUEST_STORAGE_PERMISSION);
        }

        @Override
        public void cancel() {
            AvatarActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.onStoragePermissionDenied();
        }

        @Override
        public void grant() {
            AvatarActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            activity.prepareTempFile(bundle);
        }
    }
}
