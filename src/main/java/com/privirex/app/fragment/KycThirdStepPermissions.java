/*
 * Gates the third KYC step's camera and storage actions behind runtime permissions with the
 * PermissionsDispatcher helpers. It uses its own request codes, 8 to 10. A run method calls the
 * fragment's action at once when the permission is held, and otherwise asks the fragment to
 * request it. Storage actions with a Bundle or String argument are first stored in a static
 * pending callback. The fragment must forward its permission result to onRequestPermissionsResult,
 * which routes on the request code. That method grants the stored callback or calls the fragment's
 * denial handler, and clears the slot on the grant and refusal paths.
 */
package com.privirex.app.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Only static members are used and the constructor is private, so each pending slot is shared by
 * all KycThirdStepFragment instances.
 */
final class KycThirdStepPermissions {
    private KycThirdStepPermissions() {
    }

    // Camera permission
    private static final String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA };
    /**
     * A camera request stores no argument, so a result under this code calls
     * doWithCameraPermission on the forwarding fragment directly.
     */
    private static final int REQUEST_CAMERA = 8;
    // Storage permission
    private static final String[] STORAGE_PERMISSIONS_FOR_BUNDLE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final String[] STORAGE_PERMISSIONS_FOR_STRING = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final int REQUEST_STORAGE_BUNDLE = 9;
    /**
     * Codes 8, 9 and 10 must stay distinct, since the result switch routes on the code alone.
     * Equal codes would send a String result to the Bundle callback or the reverse.
     */
    private static final int REQUEST_STORAGE_STRING = 10;

    // Runs the camera action, requesting the permission first if needed
    static void runCameraAction(KycThirdStepFragment fragment) {
        // When the permission is held, the action runs immediately. Otherwise only the request is
        // sent, and the action waits for onRequestPermissionsResult.
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
            fragment.doWithCameraPermission();
        } else {
            fragment.requestPermissions(CAMERA_PERMISSIONS, REQUEST_CAMERA);
        }
    }

    // Pending storage action with a Bundle argument
    private static final class ThirdStepBundleCallback implements GrantableRequest {
        /**
         * A weak reference keeps the static slot from holding a finished fragment. Once the
         * fragment is collected, proceed, cancel and grant all do nothing.
         */
        private final WeakReference<KycThirdStepFragment> fragmentRef;
        /**
         * Captured at request time and handed back as the same reference when permission is
         * granted.
         */
        private final Bundle savedArgs;

        private ThirdStepBundleCallback(KycThirdStepFragment fragment, Bundle args) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.savedArgs = args;
        }

        // Requests the permission again
        @Override
        public void proceed() {
            // Asks again under REQUEST_STORAGE_BUNDLE, so the answer returns to that case of the
            // result switch.
            KycThirdStepFragment f = fragmentRef.get();
            if (f != null) {
                f.requestPermissions(STORAGE_PERMISSIONS_FOR_BUNDLE, REQUEST_STORAGE_BUNDLE);
            }
        }

        // Permission denied
        @Override
        public void cancel() {
            // Reports the denial only if the requesting fragment is still reachable.
            KycThirdStepFragment f = fragmentRef.get();
            if (f != null) {
                f.onStoragePermissionDenied();
            }
        }

        // Permission granted, runs the action
        @Override
        public void grant() {
            // Runs the storage action with the arguments from the call that triggered the prompt,
            // not with any later ones.
            KycThirdStepFragment f = fragmentRef.get();
            if (f != null) {
                f.doWithStoragePermission(savedArgs);
            }
        }
    }

    /**
     * Set only when a request is actually sent, read by the REQUEST_STORAGE_BUNDLE case, and
     * overwritten by any newer Bundle request made before the result.
     */
    private static GrantableRequest pendingBundleCallback;

    static void runBundleActionWithStorage(KycThirdStepFragment fragment, Bundle args) {
        // With the permission already held, no callback is stored and the action runs inside this
        // call.
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), STORAGE_PERMISSIONS_FOR_BUNDLE)) {
            fragment.doWithStoragePermission(args);
        } else {
            // Stored before requestPermissions so the slot is already filled when the result comes
            // back.
            pendingBundleCallback = new ThirdStepBundleCallback(fragment, args);
            fragment.requestPermissions(STORAGE_PERMISSIONS_FOR_BUNDLE, REQUEST_STORAGE_BUNDLE);
        }
    }

    // Pending storage action with a String argument
    private static final class ThirdStepStringCallback implements GrantableRequest {
        private final WeakReference<KycThirdStepFragment> fragmentRef;
        /**
         * The text to act on once permission is granted, kept as given, null included.
         */
        private final String storedText;

        private ThirdStepStringCallback(KycThirdStepFragment fragment, String text) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.storedText = text;
        }

        // Requests the permission again
        @Override
        public void proceed() {
            KycThirdStepFragment f = fragmentRef.get();
            if (f != null) {
                f.requestPermissions(STORAGE_PERMISSIONS_FOR_STRING, REQUEST_STORAGE_STRING);
            }
        }

        // Permission denied
        @Override
        public void cancel() {
            KycThirdStepFragment f = fragmentRef.get();
            if (f != null) {
                f.onStoragePermissionDenied();
            }
        }

        // Permission granted, runs the action
        @Override
        public void grant() {
            KycThirdStepFragment f = fragmentRef.get();
            if (f != null) {
                f.doWithStoragePermission(storedText);
            }
        }
    }

    /**
     * Single shared slot for the String flow, used the same way as pendingBundleCallback.
     */
    private static GrantableRequest pendingStringCallback;

    static void runStringActionWithStorage(KycThirdStepFragment fragment, String text) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(), STORAGE_PERMISSIONS_FOR_STRING)) {
            fragment.doWithStoragePermission(text);
        } else {
            pendingStringCallback = new ThirdStepStringCallback(fragment, text);
            // Uses REQUEST_STORAGE_STRING so the result reaches the String case and not the Bundle
            // one, even though both ask for the same permission.
            fragment.requestPermissions(STORAGE_PERMISSIONS_FOR_STRING, REQUEST_STORAGE_STRING);
        }
    }

    // Forward results back to KycThirdStepFragment handling
    static void onRequestPermissionsResult(KycThirdStepFragment fragment, int requestCode, int[] grantResults) {
        // Must receive the request code and grantResults exactly as the fragment got them from the
        // platform. Any other code is ignored by default.
        switch (requestCode) {
            case REQUEST_CAMERA:
                // For an app targeting below Build.VERSION_CODES.M, the outcome comes from
                // checking the permission itself, not from grantResults.
                if (PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions(fragment.getActivity(), CAMERA_PERMISSIONS)) {
                    fragment.onCameraPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    fragment.doWithCameraPermission();
                } else {
                    // The rationale flag is computed, but both of its branches call
                    // onCameraPermissionDenied.
                    boolean rationale = PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), CAMERA_PERMISSIONS);
                    if (!rationale) {
                        fragment.onCameraPermissionDenied();
                    } else {
                        fragment.onCameraPermissionDenied();
                    }
                }
                break;

            case REQUEST_STORAGE_BUNDLE:
                if (PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions(fragment.getActivity(), STORAGE_PERMISSIONS_FOR_BUNDLE)) {
                    fragment.onStoragePermissionDenied();
                    // Breaking here skips the reset below, so the pending Bundle callback stays
                    // stored until the next Bundle request replaces it.
                    break;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // A null slot means no Bundle action is waiting, and the grant then does
                    // nothing.
                    if (pendingBundleCallback != null) {
                        pendingBundleCallback.grant();
                    }
                } else {
                    boolean rationale = PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), STORAGE_PERMISSIONS_FOR_BUNDLE);
                    if (!rationale) {
                        fragment.onStoragePermissionDenied();
                    } else {
                        fragment.onStoragePermissionDenied();
                    }
                }
                // Reached after both a grant and a refusal, so each stored Bundle is delivered at
                // most once through this path.
                pendingBundleCallback = null;
                break;

            case REQUEST_STORAGE_STRING:
                if (PermissionUtils.getTargetSdkVersion(fragment.getActivity()) < Build.VERSION_CODES.M
                        && !PermissionUtils.hasSelfPermissions(fragment.getActivity(), STORAGE_PERMISSIONS_FOR_STRING)) {
                    fragment.onStoragePermissionDenied();
                    break;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // The stored callback delivers its String to the fragment that made the
                    // request, through its weak reference.
                    if (pendingStringCallback != null) {
                        pendingStringCallback.grant();
                    }
                } else {
                    boolean rationale = PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), STORAGE_PERMISSIONS_FOR_STRING);
                    if (!rationale) {
                        fragment.onStoragePermissionDenied();
                    } else {
                        fragment.onStoragePermissionDenied();
                    }
                }
                // Cleared after a grant or refusal so a stale String cannot be delivered by a
                // later result.
                pendingStringCallback = null;
                break;

            default:
                break;
        }
    }
}
