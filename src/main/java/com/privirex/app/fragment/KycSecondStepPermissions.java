/*
 * Gates the second KYC step's storage and camera actions behind runtime permissions, using the
 * PermissionsDispatcher helpers. Each run method checks whether the permission is already held. If
 * it is, the method calls the fragment's action at once; if not, it asks the fragment to request
 * the permission under this class's own request code. Storage actions carry a Bundle or a String,
 * so they are parked in a static pending callback until the fragment forwards the outcome to
 * onRequestPermissionsResult. That method switches on the request code and either grants the
 * parked callback or reports a denial. The camera flow takes no argument and parks nothing.
 */
package com.privirex.app.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

/**
 * Holds only static helpers and state, and the private constructor stops instantiation. The two
 * pending slots below are therefore shared by every KycSecondStepFragment instance.
 */
final class KycSecondStepPermissions {

    private KycSecondStepPermissions() {
    }

    // 写存储权限（Bundle 版与字符串版）
    private static final String[] STORAGE_PERMISSIONS_FOR_BUNDLE2 =
            { Manifest.permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Holds the same single permission as the Bundle array but belongs to the
     * REQUEST_STORAGE_STRING flow, so the checks in that flow and its result case read this array.
     */
    private static final String[] STORAGE_PERMISSIONS_FOR_STRING  =
            { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    // 相机权限
    private static final String[] CAMERA_PERMISSIONS = { Manifest.permission.CAMERA };

    // requestCode
    private static final int REQUEST_STORAGE_BUNDLE = 5;
    /**
     * The three request codes must differ from one another, because onRequestPermissionsResult
     * tells the flows apart only by this number. A duplicate would route a storage result to the
     * wrong pending callback.
     */
    private static final int REQUEST_STORAGE_STRING = 6;
    /**
     * Camera requests park nothing, so a result under this code acts directly on the fragment that
     * forwards it.
     */
    private static final int REQUEST_CAMERA         = 7;

    // 等待写存储权限的 Bundle 操作
    private static final class SecondStepBundleCallback implements GrantableRequest {
        /**
         * Weak, so the static pending slot does not keep a destroyed fragment alive. If the
         * fragment has been collected, each method below does nothing.
         */
        private final WeakReference<KycSecondStepFragment> fragmentRef;
        /**
         * The Bundle given when the request was made; on grant it is passed back as the same
         * reference.
         */
        private final Bundle savedB;

        private SecondStepBundleCallback(KycSecondStepFragment f, Bundle b) {
            fragmentRef = new WeakReference<>(f);
            this.savedB = b;
        }

        // 重新申请权限
        @Override
        public void proceed() {
            // Re-issues the request under the same code, so its result lands in the
            // REQUEST_STORAGE_BUNDLE case again.
            KycSecondStepFragment f = fragmentRef.get();
            if (f != null) {
                f.requestPermissions(STORAGE_PERMISSIONS_FOR_BUNDLE2, REQUEST_STORAGE_BUNDLE);
            }
        }

        // 权限被拒绝
        @Override
        public void cancel() {
            KycSecondStepFragment f = fragmentRef.get();
            if (f != null) {
                f.onStoragePermissionDenied();
            }
        }

        // 权限已授予，执行操作
        @Override
        public void grant() {
            // Uses the Bundle stored when the prompt was triggered, not any later value, so the
            // action sees the arguments of the call that needed the permission.
            KycSecondStepFragment f = fragmentRef.get();
            if (f != null) {
                f.doWithStoragePermission(savedB);
            }
        }
    }

    // 挂起的 Bundle 回调
    private static GrantableRequest pendingBundleCallback;

    // 有写存储权限时直接执行，否则先申请
    static void runBundleActionWithStorage(KycSecondStepFragment f, Bundle b) {
        // When the permission is already held, the action runs synchronously and nothing is
        // parked.
        if (PermissionUtils.hasSelfPermissions(f.getActivity(), STORAGE_PERMISSIONS_FOR_BUNDLE2)) {
            f.doWithStoragePermission(b);
        } else {
            // The slot holds a single callback. A second request made before the first result
            // arrives overwrites it, so only the newest Bundle is delivered on grant.
            pendingBundleCallback = new SecondStepBundleCallback(f, b);
            f.requestPermissions(STORAGE_PERMISSIONS_FOR_BUNDLE2, REQUEST_STORAGE_BUNDLE);
        }
    }

    // 等待写存储权限的字符串操作
    private static final class SecondStepStringCallback implements GrantableRequest {
        private final WeakReference<KycSecondStepFragment> fragmentRef;
        private final String storedText;

        private SecondStepStringCallback(KycSecondStepFragment f, String s) {
            fragmentRef = new WeakReference<>(f);
            this.storedText = s;
        }

        // 重新申请权限
        @Override
        public void proceed() {
            KycSecondStepFragment f = fragmentRef.get();
            if (f != null) {
                f.requestPermissions(STORAGE_PERMISSIONS_FOR_STRING, REQUEST_STORAGE_STRING);
            }
        }

        // 权限被拒绝
        @Override
        public void cancel() {
            KycSecondStepFragment f = fragmentRef.get();
            if (f != null) {
                f.onStoragePermissionDenied();
            }
        }

        // 权限已授予，执行操作
        @Override
        public void grant() {
            KycSecondStepFragment f = fragmentRef.get();
            if (f != null) {
                f.doWithStoragePermission(storedText);
            }
        }
    }

    // 挂起的字符串回调
    private static GrantableRequest pendingStringCallback;

    // 有写存储权限时直接执行，否则先申请（字符串版）
    static void runStringActionWithStorage(KycSecondStepFragment f, String s) {
        if (PermissionUtils.hasSelfPermissions(f.getActivity(), STORAGE_PERMISSIONS_FOR_STRING)) {
            f.doWithStoragePermission(s);
        } else {
            pendingStringCallback = new SecondStepStringCallback(f, s);
            f.requestPermissions(STORAGE_PERMISSIONS_FOR_STRING, REQUEST_STORAGE_STRING);
        }
    }

    // 有相机权限时直接执行，否则先申请
    static void runCameraAction(KycSecondStepFragment f) {
        if (PermissionUtils.hasSelfPermissions(f.getActivity(), CAMERA_PERMISSIONS)) {
            f.doWithCameraPermission();
        } else {
            f.requestPermissions(CAMERA_PERMISSIONS, REQUEST_CAMERA);
        }
    }

    /**
     * Must be called from the fragment's own onRequestPermissionsResult with the code it received.
     * Codes not issued here fall to default and are ignored.
     */
    static void onRequestPermissionsResult(KycSecondStepFragment f, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_STORAGE_BUNDLE:
                // Below a target of Build.VERSION_CODES.M, the outcome is decided by the
                // permission check rather than by grantResults. This branch breaks before the
                // reset, so the pending callback stays set until the next request replaces it.
                if (PermissionUtils.getTargetSdkVersion(f.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(f.getActivity(), STORAGE_PERMISSIONS_FOR_BUNDLE2)) {
                    f.onStoragePermissionDenied();
                    break;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Null when no Bundle request is parked, for example after an earlier result
                    // cleared the slot; a grant then runs nothing.
                    if (pendingBundleCallback != null) {
                        pendingBundleCallback.grant();
                    }
                } else {
                    // Both outcomes of the rationale check call onStoragePermissionDenied, so the
                    // fragment hears the same denial either way.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(f.getActivity(), STORAGE_PERMISSIONS_FOR_BUNDLE2)) {
                        f.onStoragePermissionDenied();
                    } else {
                        f.onStoragePermissionDenied();
                    }
                }
                // Cleared after both a grant and a refusal, so a later result under this code
                // cannot replay the same Bundle.
                pendingBundleCallback = null;
                break;

            case REQUEST_STORAGE_STRING:
                // Follows the Bundle case for the String flow, and like it leaves
                // pendingStringCallback set when it breaks here.
                if (PermissionUtils.getTargetSdkVersion(f.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(f.getActivity(), STORAGE_PERMISSIONS_FOR_STRING)) {
                    f.onStoragePermissionDenied();
                    break;
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // The String reaches doWithStoragePermission through the callback's weak
                    // reference to the fragment that made the request, which is not necessarily f.
                    if (pendingStringCallback != null) {
                        pendingStringCallback.grant();
                    }
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(f.getActivity(), STORAGE_PERMISSIONS_FOR_STRING)) {
                        f.onStoragePermissionDenied();
                    } else {
                        f.onStoragePermissionDenied();
                    }
                }
                pendingStringCallback = null;
                break;

            case REQUEST_CAMERA:
                // No pending state exists for the camera, so this branch needs no early break and
                // every path reaches the single break.
                if (PermissionUtils.getTargetSdkVersion(f.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(f.getActivity(), CAMERA_PERMISSIONS)) {
                    f.onCameraPermissionDenied();
                } else if (PermissionUtils.verifyPermissions(grantResults)) {
                    // Calls the action on f, the fragment that forwarded the result, not on the
                    // one that made the request.
                    f.doWithCameraPermission();
                } else {
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(f.getActivity(), CAMERA_PERMISSIONS)) {
                        f.onCameraPermissionDenied();
                    } else {
                        f.onCameraPermissionDenied();
                    }
                }
                break;

            default:
                break;
        }
    }
}
