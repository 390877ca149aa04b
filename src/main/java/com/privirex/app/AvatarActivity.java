/*
 * Lets the user replace the avatar shown from a URL passed in the launch intent. The photo button
 * goes through AvatarPermissions.requestCamera, while the gallery button calls openGallery
 * directly. Both paths need imageFile, which stays null until prepareTempFile sets it and which
 * survives recreation through the saved state. On an OK result the picture is decoded at a reduced
 * sample size, written as PNG into imageFile and uploaded; the new bitmap is shown and RESULT_OK
 * set only when the upload succeeds.
 */
package com.privirex.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.UploadAvatarTask;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Shows the user's avatar and replaces it with a photo taken with the camera or picked from the
 * gallery. The picture is scaled down into a temp file and sent with UploadAvatarTask. Permissions
 * go through AvatarPermissions.
 */
public class AvatarActivity extends BaseActivity {
    /**
     * Intent extra that carries the current avatar URL from launch to onCreate.
     */
    private static final String EXTRA_AVATAR_URL = "avatar_url";
    /**
     * Bundle key for imageFile, so a camera result that arrives after recreation still finds the
     * file the camera wrote to.
     */
    private static final String STATE_IMAGE_FILE = "imageFile";

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery result.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;

    /**
     * The longer side of the uploaded picture is at most this many pixels.
     */
    private static final int MAX_SIDE = 500;

    private ImageView mAvatar;

    /**
     * Temp file the camera writes into and the scaled picture is saved to. Stays null until the
     * storage permission is granted.
     */
    private File imageFile;

    /**
     * The URL may be null or empty; onCreate then keeps the layout's placeholder.
     */
    public static void launch(Context context, String avatarUrl) {
        Intent intent = new Intent(context, AvatarActivity.class);
        intent.putExtra(EXTRA_AVATAR_URL, avatarUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        AppUtils.setupToolbar(this, R.string.title_activity_avatar, true);

        mAvatar = (ImageView) findViewById(R.id.avatar);
        String avatarUrl = getIntent().getStringExtra(EXTRA_AVATAR_URL);
        // An empty url (profile not loaded yet) leaves the placeholder from the layout.
        if (!AppUtils.isBlank(avatarUrl)) {
            ImageLoader.getInstance().displayImage(avatarUrl, mAvatar);
        }

        ((Button) findViewById(R.id.take_photo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button asks for a permission here; the gallery button relies on
                // imageFile having already been set.
                AvatarPermissions.requestCamera(AvatarActivity.this);
            }
        });
        ((Button) findViewById(R.id.pick_photo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        // Runs after the buttons are set up, and passes the saved state on so that a restored temp
        // file can be reused.
        AvatarPermissions.requestStorage(this, savedInstanceState);
    }

    /**
     * Restores the temp file after recreation, else names a new one under the external
     * storage's image folder.
     */
    void prepareTempFile(Bundle savedInstanceState) {
        // After recreation the earlier file is reused, since the camera may already have written
        // the photo to it.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_IMAGE_FILE)) {
            imageFile = (File) savedInstanceState.getSerializable(STATE_IMAGE_FILE);
        } else {
            // Example: a start at time t gives <external storage>/image/avatar_t.png, a new name
            // for each launch.
            String rootPath = Environment.getExternalStorageDirectory().getPath() + "/image/";
            // The path returned by ensureDirectory is used, not rootPath itself.
            String filePath = AppUtils.ensureDirectory(rootPath);
            imageFile = new File(filePath, "avatar_" + System.currentTimeMillis() + ".png");
        }
    }

    void openCamera() {
        // Without a temp file the camera has nowhere to write, so the storage-denied prompt is
        // shown instead.
        if (imageFile == null) {
            onStoragePermissionDenied();
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera save the full picture into imageFile, and onActivityResult
        // reads that file instead of the result intent.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    private void openGallery() {
        // The picked picture is later scaled into imageFile, so the file is needed here too.
        if (imageFile == null) {
            onStoragePermissionDenied();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_GALLERY);
    }

    void onStoragePermissionDenied() {
        // The dialog's button closes the screen, since neither picture source can be used without
        // a temp file.
        AppUtils.showPromptDialog(this, getString(R.string.msg_permission_write_storage_denied), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    void onCameraPermissionDenied() {
        // Only a toast is shown, since the gallery still works without the camera.
        AppUtils.showToast(this, R.string.msg_permission_camera_denied);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to AvatarPermissions together with this activity.
        AvatarPermissions.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery leaves everything unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // Uploads only if the camera actually left a file behind.
            if (imageFile != null && imageFile.exists()) {
                uploadPicture(imageFile.getAbsolutePath());
            }
        } else if (requestCode == REQUEST_GALLERY && data != null && data.getData() != null) {
            // The picked content URI is turned into a file path; a blank path means nothing is
            // uploaded.
            String sourcePath = AppUtils.getFilePathFromUri(this, data.getData());
            if (!AppUtils.isBlank(sourcePath)) {
                uploadPicture(sourcePath);
            }
        }
    }

    /**
     * Scales the picture at sourcePath into the temp file, shows it and uploads it.
     */
    private void uploadPicture(String sourcePath) {
        // Declared final so the listener can show the bitmap once the upload succeeds.
        final Bitmap bitmap = scalePicture(sourcePath);
        // savePicture runs only for a decoded bitmap, and either failure shows the same message.
        if (bitmap == null || !savePicture(bitmap)) {
            AppUtils.showToast(this, R.string.msg_read_picture_fail);
            return;
        }

        // The scaled file is uploaded, not the source. For a camera picture both are imageFile,
        // which has been overwritten with the scaled version.
        UploadAvatarTask.execute(this, imageFile.getAbsolutePath(), new OnTaskFinishedListener<Result>() {
            @Override
            public void onTaskFinished(int code, String message, Result result) {
                if (Result.isFail(code)) {
                    AppUtils.showErrorMessage(AvatarActivity.this, R.string.msg_upload_avatar_fail, message);
                } else {
                    // Shown only on success, so a failed upload leaves the old avatar in place.
                    mAvatar.setImageBitmap(bitmap);
                    AppUtils.showToast(AvatarActivity.this, R.string.msg_success);
                    setResult(RESULT_OK);
                }
            }
        });
    }

    /**
     * Decodes with a sample size that brings the longer side down to about MAX_SIDE pixels.
     */
    private Bitmap scalePicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This first pass reads only the size and allocates no pixels.
        BitmapFactory.decodeFile(path, options);
        int longer = Math.max(options.outWidth, options.outHeight);
        int sampleSize = 1;
        // Doubles the sample size while halving once more still keeps the longer side at or above
        // MAX_SIDE. Example: 3000 px goes to 2, then 4, and stops there because 3000/8 = 375 <
        // 500, giving about 750 px. An unreadable file reports -1 sizes, so the loop is skipped
        // and the second decode returns null.
        while (longer / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private boolean savePicture(Bitmap bitmap) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any write failure returns false, which makes uploadPicture show the read-failure
            // toast.
            return false;
        } finally {
            if (fos != null) {
                try {
                    // Closes the stream on the failure path as well; errors from closing are
                    // ignored.
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the temp file, or null, so prepareTempFile can reuse it after recreation.
        outState.putSerializable(STATE_IMAGE_FILE, imageFile);
    }
}
