/*
 * Runs a photo step of identity verification: a tap on the image leads to the camera, which writes
 * a full-size PNG to a timestamped file. On return, the file is downsampled in place, a scaled
 * copy is previewed and the file is uploaded with a type derived from the certificate type
 * argument. onActivityResult drives this chain through KycThirdStepPermissions, and
 * doWithStoragePermission(String) hands its output back only through the compressedFile field.
 * imageFile is the state carried across the camera round trip, so it is saved in
 * onSaveInstanceState and restored in onCreateView. The host reads the outcome through
 * getUploadResult.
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
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
public class KycThirdStepFragment extends Fragment {

    /**
     * Bundle key shared by newInstance, which writes the certificate type, and onCreateView, which
     * reads it.
     */
    public static String ARG_CERTIFICATE_TYPE = "CERTIFICATE_TYPE";

    @Bind(R.id.upload)
    ImageView mUpload;
    @Bind(R.id.kyc_tip)
    TextView mKycTip;

    /**
     * Path the camera writes its capture to; it is chosen before the camera launches and read back
     * in onActivityResult, so it has to survive the fragment being recreated in between.
     */
    private File imageFile;
    /**
     * Set by doWithStoragePermission(String) to the same path as the captured image, which it overwrites in place.
     */
    private File compressedFile;
    /**
     * 0 selects the ID-card tip text and upload type 3; any other value selects the certificate
     * tip and upload type 2.
     */
    private int certificateType;

    /**
     * Result code of the last upload callback; stays -1 until a callback arrives while the
     * fragment is attached.
     */
    public int uploadResult = -1;
    /**
     * Set from certificateType just before each upload; -1 until the first one.
     */
    public int uploadType = -1;

    /**
     * Request code for the camera intent, matched in onActivityResult; results for
     * REQUEST_PICK_IMAGE are only previewed there, never uploaded.
     */
    public final static int REQUEST_CAPTURE_IMAGE = 1;
    public final static int REQUEST_PICK_IMAGE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kyc_third_step, container, false);
        ButterKnife.bind(this, view);
        // Restores the capture path after recreation, for example when the activity was destroyed
        // while the camera was in front; the key matches the one written in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.containsKey("imageFile")) {
            imageFile = (File) savedInstanceState.getSerializable("imageFile");
        }
        // The placeholder is set on every view creation, so a preview shown earlier is not kept
        // when the view is recreated.
        mUpload.setImageDrawable(getResources().getDrawable(R.drawable.kyc_second_step));
        // Requires the arguments set by newInstance; for a fragment created without them,
        // getArguments() returns null and this line throws.
        certificateType = getArguments().getInt(ARG_CERTIFICATE_TYPE);
        if (certificateType == 0) {
            mKycTip.setText(getString(R.string.kyc_id_card_handheld));
        } else {
            mKycTip.setText(getString(R.string.kyc_certificate_handheld));
        }
        return view;
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void doWithCameraPermission() {
        // Makes sure the image directory exists under the app's external files directory; the
        // millisecond timestamp gives each capture its own file name.
        String imagePath = AppUtils.ensureDirectory(
                getActivity().getExternalFilesDir(null).getPath() + "/image/");
        imageFile = new File(imagePath, System.currentTimeMillis() + ".png");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera writes the full image to imageFile instead of returning a
        // small bitmap in the extras, which is why the capture branch of onActivityResult reads
        // the file and ignores data.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        startActivityForResult(cameraIntent, REQUEST_CAPTURE_IMAGE);
    }

    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void doWithStoragePermission(Bundle savedInstanceState) {
        // Reuses a path carried in a saved state; otherwise picks a new timestamped path in the
        // same way as doWithCameraPermission.
        if (savedInstanceState != null && savedInstanceState.containsKey("imageFile")) {
            imageFile = (File) savedInstanceState.getSerializable("imageFile");
        } else {
            String imagePath = AppUtils.ensureDirectory(
                    getActivity().getExternalFilesDir(null).getPath() + "/image/");
            imageFile = new File(imagePath, System.currentTimeMillis() + ".png");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to KycThirdStepPermissions, the helper that onUploadClick and
        // onActivityResult also go through, so a pending request can continue to its granted or
        // denied method.
        KycThirdStepPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    
    @OnClick(R.id.upload)
    public void onUploadClick() {
        // Goes through KycThirdStepPermissions instead of calling doWithCameraPermission, which
        // carries the CAMERA @NeedsPermission.
        KycThirdStepPermissions.runCameraAction(this);
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    @OnNeverAskAgain(Manifest.permission.CAMERA)
    void onCameraPermissionDenied() {
        // A plain denial and a never-ask-again denial are handled alike: confirming the dialog
        // finishes the host activity, because the step cannot go on without the camera.
        AppUtils.showConfirmDialog(getActivity(), getString(R.string.msg_permission_camera_denied), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
    }

    @OnPermissionDenied(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    @OnNeverAskAgain(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void onStoragePermissionDenied() {
        // As with the camera: confirming the dialog finishes the host activity.
        AppUtils.showConfirmDialog(getActivity(), getString(R.string.msg_permission_write_storage_denied), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if request it from camera and is not cancelled
        if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            // check the imageFile, should be already set
            if (imageFile.exists()) {
                String imagePath = imageFile.getAbsolutePath();
                // Cleared first so a file from an earlier capture is never uploaded again; the
                // check below passes only if doWithStoragePermission(String) sets it anew during
                // the next call.
                compressedFile = null;
                // compressedFile is read as soon as this call returns, so the preview and upload
                // happen only if the downsampling has already run by then; otherwise
                // compressedFile stays null and this camera result is dropped.
                KycThirdStepPermissions.runStringActionWithStorage(this, imagePath);
                // compressedFile points at the same file as imageFile once doWithStoragePermission has
                // rewritten it.
                if (compressedFile != null && compressedFile.exists()) {
                    String compressedImagePath = AppUtils.getFilePathFromUri(getActivity(), Uri.fromFile(compressedFile));
                    // The rewritten file is decoded again and then capped at 1024x768 by
                    // scaleBitmap for the preview; the file sent to the server is the downsampled
                    // PNG, not this scaled bitmap.
                    Bitmap orginalBitmap = BitmapFactory.decodeFile(compressedFile.getAbsolutePath());
                    Bitmap imageBitmap = scaleBitmap(orginalBitmap);

                    mUpload.setImageBitmap(imageBitmap);

                    // certificateType 0 maps to upload type 3 and any other value maps to 2;
                    // uploadType keeps this value after the call.
                    if (certificateType == 0) {
                        uploadType = 3;
                    } else {
                        uploadType = 2;
                    }
                    // Held in a final local so the callback deletes the file that was actually
                    // uploaded, even if a later capture reassigns compressedFile.
                    final File uploadFile = compressedFile;
                    UploadKycPicTask.execute(getActivity(), KycLevel.L1.getValue(), uploadType, certificateType, compressedImagePath,
                            new OnTaskFinishedListener() {
                                @Override
                                public void onTaskFinished(int what, String detail, Object object) {
                                    // Deleted on every result, success or failure, so retrying
                                    // after a failed upload needs a new capture.
                                    uploadFile.delete();
                                    UploadKycPicTask.CertificateDao certPrivate = (UploadKycPicTask.CertificateDao) object;
                                    handleUploadResult(what, detail, certPrivate);
                                }

                                public void handleUploadResult(int what, String detail, UploadKycPicTask.CertificateDao certPrivate) {
                                    // The callback can arrive after the fragment is detached, when
                                    // getActivity() is null; in that case the result is neither
                                    // recorded nor shown.
                                    if (isAdded()) {
                                        uploadResult = what;
                                        if (Result.isFail(what)) {
                                            AppUtils.showToast(getActivity(), detail);
                                        }
                                    }
                                }
                            });
                }
            }
        } else if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            // This branch only shows the bitmap from the result extras; it writes no file and
            // starts no upload.
            Bundle extras = data.getExtras();
            if (extras != null) {
                Bitmap imageBitmap = (Bitmap) extras.get("data");
                if (imageBitmap != null) {
                    mUpload.setImageBitmap(imageBitmap);
                }
            }
        }
    }

    /**
     * Fits the image within 1024 wide and 768 high by the smaller of the two factors, so the aspect
     * ratio is kept. Example: 2000x1000 is scaled by 0.512 to 1024x512. An image within both caps
     * keeps a factor of 1.
     */
    public Bitmap scaleBitmap(Bitmap origin) {
        int width = origin.getWidth();
        int height = origin.getHeight();
        int newWidth = width > 1024 ? 1024 : width ;
        int newHeight = height > 768 ? 768 : height;
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        Matrix matrix = new Matrix();
        // Using one factor for both axes keeps the aspect ratio; for example, 800x1000 gives
        // scaleWidth 1 and scaleHeight 0.768, so the result is about 614x768.
        matrix.postScale(Math.min(scaleWidth, scaleHeight), Math.min(scaleWidth, scaleHeight));
        // The last argument turns on filtering, which smooths the image when it is shrunk.
        Bitmap newBitmap = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, true);
        return newBitmap;
    }

    // Downsamples the image and writes it back over the same file as PNG.
    @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    public void doWithStoragePermission(String imagePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size into options and allocates no pixels;
        // decodeFile returns null in this mode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int w = options.outWidth;
        int h = options.outHeight;
        float hh = 500f;
        float ww = 500f;
        int be = 1;
        // Only a longer side above 500 sets the factor; a square image takes neither branch and
        // keeps be at 1.
        if (w > h && w > ww) {
            be = (int) (options.outWidth / ww);
        } else if (w < h && h > hh) {
            be = (int) (options.outHeight / hh);
        }
        // Because of the +1, even a small image is downsampled: 400x300 gives be 2 and decodes at
        // 200x150. For 4000x3000, be is 8+1 = 9, which the decoder rounds down to the power of two
        // 8, giving 500x375.
        be = be + 1;
        options.inSampleSize = be;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;

        // The second pass decodes the pixels at the reduced size.
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect; the bytes are built up in
        // memory before the file is opened for writing.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

        FileOutputStream fos = null;
        try {
            // The original capture is replaced on disk. On a write failure compressedFile is
            // cleared, so a partly written file is not uploaded.
            compressedFile = new File(imagePath);
            fos = new FileOutputStream(compressedFile);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            compressedFile = null;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }

    }

    /**
     * Lets the host read the outcome of the last upload; see uploadResult for when it changes.
     */
    public int getUploadResult() {
        return uploadResult;
    }

    /**
     * Supplies the certificate type argument that onCreateView requires; 0 selects the ID-card
     * path.
     */
    public static KycThirdStepFragment newInstance(int certificateType) {
        KycThirdStepFragment kycThirdStepFragment = new KycThirdStepFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_CERTIFICATE_TYPE, certificateType);
        kycThirdStepFragment.setArguments(bundle);
        return kycThirdStepFragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If no capture has started, imageFile is null; Bundle still records the key, so a restore
        // finds containsKey true and reads back null.
        super.onSaveInstanceState(outState);
        // The key must match the one doWithStoragePermission(Bundle) reads.
        outState.putSerializable("imageFile", imageFile);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears mUpload and mKycTip through the binder, so neither view may be used after this
        // point.
        ButterKnife.unbind(this);
    }
}
