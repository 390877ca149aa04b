/*
 * Makes three KycFirstStepFragment actions wait for runtime permissions: setting up the image file
 * and compressing an image need storage, and opening the camera needs the camera. Each request
 * runs its action at once if the permission is already held. Otherwise the two storage requests
 * first store a pending callback, and all three ask the fragment to request the permission under
 * their own request code. The fragment has to pass its permission result to onPermissionResult,
 * which runs the action or shows a denial message. Pending callbacks are static but hold the
 * fragment weakly, so nothing runs for a fragment that has since been collected.
 */
package com.privirex.app.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class KycFirstStepPermissions {
    /**
     * The bundle and string requests ask for the same storage permission but use separate request
     * codes and pending slots.
     */
    private static final String[] BUNDLE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] STRING_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA_PERMISSIONS = {Manifest.permission.CAMERA};

    /**
     * Each action gets its own request code so onPermissionResult can tell which action the result
     * belongs to.
     */
    private static final int REQUEST_CODE_BUNDLE = 2;
    private static final int REQUEST_CODE_STRING = 3;
    private static final int REQUEST_CODE_CAMERA = 4;
    /**
     * Only one pending action of each kind is kept. A second request before the result arrives
     * replaces the first, and only the newer action runs on grant.
     */
    private static GrantableRequest pendingBundleCallback;
    private static GrantableRequest pendingStringCallback;

    private KycFirstStepPermissions() {
    }

    static void requestSaveBundle(KycFirstStepFragment fragment, Bundle savedInstanceState) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), BUNDLE_PERMISSIONS)) {
            fragment.initImageFile(savedInstanceState);
        } else {
            // The saved state is stored in the callback so initImageFile gets the same bundle once
            // permission is granted.
            pendingBundleCallback = new BundlePermissionCallback(fragment, savedInstanceState);
            fragment.requestPermissions(BUNDLE_PERMISSIONS, REQUEST_CODE_BUNDLE);
        }
    }

    static void requestSaveString(KycFirstStepFragment fragment, String str) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), STRING_PERMISSIONS)) {
            fragment.compressImage(str);
        } else {
            pendingStringCallback = new StringPermissionCallback(fragment, str);
            fragment.requestPermissions(STRING_PERMISSIONS, REQUEST_CODE_STRING);
        }
    }

    static void requestCamera(KycFirstStepFragment fragment) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.openCamera();
        } else {
            // The camera request needs no stored state, so no pending callback is kept;
            // onPermissionResult calls openCamera directly.
            fragment.requestPermissions(CAMERA_PERMISSIONS, REQUEST_CODE_CAMERA);
        }
    }

    static void onPermissionResult(KycFirstStepFragment fragment, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_BUNDLE:
                // Below target SDK M, the grant array is not used; only the permission actually
                // held decides the outcome.
                if (PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(fragment.getActivity(), BUNDLE_PERMISSIONS)) {
                    fragment.showStoragePermissionDenied();
                    break;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingBundleCallback != null) {
                        pendingBundleCallback.grant();
                    }
                } else {
                    // On denial, the same storage message is shown whether or not the system would
                    // offer a rationale.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), BUNDLE_PERMISSIONS)) {
                        // Permission Denied
                        fragment.showStoragePermissionDenied();
                    } else {
                        fragment.showStoragePermissionDenied();
                    }
                }
                // Clearing the slot here means a repeated result for this code finds nothing to
                // run.
                pendingBundleCallback = null;
                break;
            case REQUEST_CODE_STRING:
                if (PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(fragment.getActivity(), STRING_PERMISSIONS)) {
                    fragment.showStoragePermissionDenied();
                    break;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (pendingStringCallback != null) {
                        pendingStringCallback.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), STRING_PERMISSIONS)) {
                        // Permission Denied
                        fragment.showStoragePermissionDenied();
                    } else {
                        fragment.showStoragePermissionDenied();
                    }
                }
                pendingStringCallback = null;
                break;
            case REQUEST_CODE_CAMERA:
                if (PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
                    fragment.showCameraPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Camera access is granted, so the camera opens with no stored state.
                    fragment.openCamera();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), CAMERA_PERMISSIONS)) {
                        // Permission Denied
                        fragment.showCameraPermissionDenied();
                    } else {
                        fragment.showCameraPermissionDenied();
                    }
                }
                break;
        }
    }

    /**
     * Holds the pending setup action for the image file. grant runs it, proceed asks for the
     * permission again, and cancel shows the denial message. Each of these does nothing once the
     * weakly held fragment is gone.
     */
    private static final class BundlePermissionCallback implements GrantableRequest {
        private final WeakReference<KycFirstStepFragment> fragmentRef;
        private final Bundle savedBundle;

        private BundlePermissionCallback(KycFirstStepFragment fragment, Bundle savedInstanceState) {
            fragmentRef = new WeakReference<>(fragment);
            savedBundle = savedInstanceState;
        }

        @Override
        public void proceed() {
            KycFirstStepFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(BUNDLE_PERMISSIONS, REQUEST_CODE_BUNDLE);
        }

        @Override
        public void cancel() {
            KycFirstStepFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.showStoragePermissionDenied();
        }

        @Override
        public void grant() {
            KycFirstStepFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.initImageFile(savedBundle);
        }
    }

    /**
     * Holds the pending compress action with its file name. It works like BundlePermissionCallback
     * but calls compressImage when granted and uses the string request code.
     */
    private static final class StringPermissionCallback implements GrantableRequest {
        private final WeakReference<KycFirstStepFragment> fragmentRef;
        private final String text;

        private StringPermissionCallback(KycFirstStepFragment fragment, String fileName) {
            fragmentRef = new WeakReference<>(fragment);
            text = fileName;
        }

        @Override
        public void proceed() {
            KycFirstStepFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.requestPermissions(STRING_PERMISSIONS, REQUEST_CODE_STRING);
        }

        @Override
        public void cancel() {
            KycFirstStepFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.showStoragePermissionDenied();
        }

        @Override
        public void grant() {
            KycFirstStepFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }
            fragment.compressImage(text);
        }
    }
}
