/*
 * Runs the first photo step of a KYC flow. A tap on the upload image checks camera permission and
 * opens the camera, which writes a full-size photo to imageFile; onActivityResult then re-encodes
 * that file in place through the storage-gated compressImage, shows a scaled preview and uploads
 * it. When the server returns both a full name and an id, the upload callback fills the name and
 * certificate fields; it also records its code in uploadResultCode. imageFile is saved in
 * onSaveInstanceState so the camera's output path survives recreation, and a host reads the
 * outcome through getUploadResult, getFullName and getCertificateNumber.
 */
package com.privirex.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.R;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.UploadKycPicTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.KycLevel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class KycFirstStepFragment extends Fragment {

    /**
     * Request code for a capture written to imageFile; onActivityResult compresses and uploads
     * only for this code.
     */
    public static final int REQUEST_CAMERA_FILE = 1;

    /**
     * Request code for a capture that returns only a small bitmap in the result extras; that
     * bitmap is previewed but not uploaded.
     */
    public static final int REQUEST_CAMERA_THUMBNAIL = 2;

    /**
     * Key under which newInstance stores the certificate type that onCreateView reads back.
     */
    public static String CERTIFICATE_TYPE_ARG = "CERTIFICATE_TYPE";

    @Bind(R.id.upload)
    ImageView mUpload;

    @Bind(R.id.tip)
    TextView mTip;

    @Bind(R.id.kyc_tip)
    TextView mKycTip;

    @Bind(R.id.name_edit)
    public EditText mNameEdit;
    @Bind(R.id.certificate_edit)
    public EditText mCertificateEdit;
    private int certificateType;
    /**
     * Set by compressImage to the re-encoded file, which is the same path it read from; null if
     * the write failed.
     */
    private File compressedFile;
    /**
     * Path the camera is told to write to; each openCamera call replaces it, and it is kept across
     * recreation via onSaveInstanceState.
     */
    private File imageFile;

    /**
     * Last upload code from the server callback; stays -1 until an upload finishes while the
     * fragment is attached.
     */
    public int uploadResultCode = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kyc_first_step, container, false);
        // Binding must come before the mUpload and mKycTip calls below, which would otherwise hit
        // null fields.
        ButterKnife.bind(this, view);
        mUpload.setImageDrawable(getResources().getDrawable(R.drawable.kyc_first_step));
        // Relies on the arguments set by newInstance; type 0 selects the ID-card front hint, any
        // other value the general certificate hint.
        certificateType = getArguments().getInt(CERTIFICATE_TYPE_ARG);
        if (certificateType == 0) {
            mKycTip.setText(getString(R.string.kyc_id_card_positive));
        } else {
            mKycTip.setText(getString(R.string.kyc_certificate_positive));
        }
        // Passes the saved state to the storage-permission path whose @NeedsPermission target,
        // initImageFile, takes the same Bundle.
        KycFirstStepPermissions.requestSaveBundle(this, savedInstanceState);
        return view;
    }


    @OnClick(R.id.upload)
    public void onUploadClick() {
        // Camera access is checked first; openCamera is the CAMERA-gated method, and
        // showCameraPermissionDenied handles refusal.
        KycFirstStepPermissions.requestCamera(this);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void initImageFile(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("imageFile")) {
            imageFile = (File) savedInstanceState.getSerializable("imageFile");
        } else {
            String rootPath = getActivity().getExternalFilesDir(null).getPath() + "/image/";
            String filePath = AppUtils.ensureDirectory(rootPath);
            imageFile = new File(filePath, System.currentTimeMillis() + ".png");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the pending permission-gated call can run or fall through
        // to the denied handlers.
        KycFirstStepPermissions.onPermissionResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void showCameraPermissionDenied() {
        AppUtils.showPromptDialog(getActivity(), getString(R.string.msg_permission_camera_denied), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void showStoragePermissionDenied() {
        AppUtils.showPromptDialog(getActivity(), getString(R.string.msg_permission_write_storage_denied), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA_FILE && resultCode == Activity.RESULT_OK) {
            // The upload path needs the photo to be on disk at imageFile.
            if (imageFile.exists()) {
                // Runs compressImage on the photo through the storage-permission path; the
                // compressedFile check below passes only if that call has already run and set
                // compressedFile.
                KycFirstStepPermissions.requestSaveString(this, imageFile.getAbsolutePath());
                if (compressedFile != null && compressedFile.exists()) {
                    String filePath = AppUtils.getFilePathFromUri(getActivity(), Uri.fromFile(compressedFile));
                    Bitmap bitmap = BitmapFactory.decodeFile(compressedFile.getAbsolutePath());
                    // Only the preview is capped and rotated by scaleBitmap; the file that is
                    // uploaded is the compressed PNG.
                    bitmap = scaleBitmap(bitmap);
                    mUpload.setImageBitmap(bitmap);
                    // Captured in a final local because the callback runs later, when
                    // compressedFile may already point elsewhere.
                    final File uploadFile = compressedFile;
                    // Uploads at level L1 with the literal 1 (the second-step fragment passes 2),
                    // plus the certificate type and the resolved file path.
                    UploadKycPicTask.execute(getActivity(), KycLevel.L1.getLevel(),
                        1, certificateType, filePath,
                        new OnTaskFinishedListener() {
                            @Override
                            public void onTaskFinished(int code, String message, Object result) {
                                // The image file is deleted whatever the result code, before the
                                // UI is updated.
                                uploadFile.delete();
                                handleUploadResult(code, message, (UploadKycPicTask.CertificateDao) result);
                            }

                            public void handleUploadResult(int errorCode, String message, UploadKycPicTask.CertificateDao result) {
                                // If the fragment was detached while the upload ran, all UI work
                                // is skipped, and uploadResultCode is left unchanged as well.
                                if (isAdded()) {
                                    uploadResultCode = errorCode;
                                    // A failure shows the server message. A success with no
                                    // certificate data, or with a blank name or id, shows the
                                    // plain first-step tip instead of filling the fields.
                                    if (Result.isFail(errorCode)) {
                                        AppUtils.showToast(getActivity(), message);
                                    } else if (result == null || result.certificateInfo == null) {
                                        mTip.setText(R.string.kyc_first_tip);
                                    } else if (!AppUtils.isBlank(result.getFullName()) && !AppUtils.isBlank(result.getId())) {
                                        if (!AppUtils.isBlank(result.getFullName()) && !AppUtils.isBlank(result.getId())) {
                                            mNameEdit.setText(result.getFullName());
                                            mCertificateEdit.setText(result.getId());
                                            mTip.setText(R.string.kyc_first_tip_success);
                                        }
                                    } else {
                                        mTip.setText(R.string.kyc_first_tip);
                                    }
                                }
                            }
                        });

                }
            }
        } else if (requestCode == REQUEST_CAMERA_THUMBNAIL && resultCode == Activity.RESULT_OK) {
            // 相机拍摄成功会直接返回Bitmap
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap bitmap = (Bitmap) extras.get("data");
                if (bitmap != null) {
                    mUpload.setImageBitmap(bitmap);
                }
            }
        }
    }

    /**
     * Shrinks a bitmap to fit within 1024x768 by one uniform factor, never enlarging it, then
     * rotates it 270 degrees. For 4000x3000 both factors are 0.256, giving 1024x768, which the
     * rotation turns into 768x1024. For 2000x600 the factors are 0.512 and 1, so 0.512 gives
     * 1024x307 before rotation.
     */
    public Bitmap scaleBitmap(Bitmap src) {
        int width = src.getWidth();
        int height = src.getHeight();
        int newWidth = width > 1024 ? 1024 : width;
        int newHeight = height > 768 ? 768 : height;
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        // Using the smaller factor on both axes keeps the aspect ratio while making both sides
        // fit.
        matrix.postScale(Math.min(scaleWidth, scaleHeight), Math.min(scaleWidth, scaleHeight));
        matrix.postRotate(270);
        src = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
        return src;
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void compressImage(String imagePath) {
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = true;
        // This first pass reads only the dimensions into outWidth and outHeight.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, newOpts);// 此时返回bm为空
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 500f;// 这里设置高度为500f
        float ww = 500f;// 这里设置宽度为500f
        // 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;
        // Only the longer side sets the factor; a square image matches neither branch and keeps 1.
        if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // After the increment the sample size is at least 2. For example, 3000x2000 gives 3000/500
        // = 6, then 7, and 400x300 gives 1, then 2.
        be++;
        newOpts.inSampleSize = be;// 设置采样率
        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;// 该模式是默认的,可不设
        newOpts.inPurgeable = true;// 同时设置才会有效
        newOpts.inInputShareable = true;// 当系统内存不够时候图片自动被回收
        bitmap = BitmapFactory.decodeFile(imagePath, newOpts);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // PNG is lossless, so quality 100 has no effect; the size drop comes from the sample size.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        // Cleared before writing so that a failed write leaves nothing stale for onActivityResult
        // to upload.
        compressedFile = null;
        FileOutputStream fos = null;
        try {
            File testFile = new File(imagePath);

            fos = new FileOutputStream(testFile);
            fos.write(os.toByteArray());
            fos.flush();
            fos.close();
            // Reached only after the whole buffer has been written.
            compressedFile = testFile;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void openCamera() {
        String rootPath = getActivity().getExternalFilesDir(null).getPath() + "/image/";
        String filePath = AppUtils.ensureDirectory(rootPath);

        imageFile = new File(filePath, System.currentTimeMillis() + ".png");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        startActivityForResult(intent, REQUEST_CAMERA_FILE);
    }

    /**
     * Starts a capture without EXTRA_OUTPUT, so the result carries only the small bitmap handled
     * under REQUEST_CAMERA_THUMBNAIL.
     */
    private void openCameraForThumbnail() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, REQUEST_CAMERA_THUMBNAIL);
    }


    /**
     * Factory that puts the certificate type into the arguments that onCreateView reads.
     */
    public static KycFirstStepFragment newInstance(int certificateType) {
        KycFirstStepFragment fragment = new KycFirstStepFragment();
        Bundle args = new Bundle();
        args.putInt(CERTIFICATE_TYPE_ARG, certificateType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets the name field's input type to TYPE_NULL, then returns its current text, whether typed
     * or filled from the upload result.
     */
    public String getFullName() {
        mNameEdit.setInputType(InputType.TYPE_NULL);
        return mNameEdit.getText().toString();
    }

    /**
     * Sets the certificate field's input type to TYPE_TEXT_VARIATION_NORMAL and returns its
     * current text.
     */
    public String getCertificateNumber() {
        mCertificateEdit.setInputType(InputType.TYPE_TEXT_VARIATION_NORMAL);
        return mCertificateEdit.getText().toString();
    }

    /**
     * -1 means no result has been recorded yet; other values are upload task codes, to be judged
     * with Result.isFail.
     */
    public int getUploadResult() {
        return uploadResultCode;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera output path so that onActivityResult can still find the photo if the
        // fragment is recreated while the camera app is open.
        outState.putSerializable("imageFile", imageFile);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields once the view hierarchy is gone.
        ButterKnife.unbind(this);
    }

}
