/*
 * Shows a panel of chat actions that either capture a new photo with the camera app or pick an
 * existing image from the gallery. A click goes to onClick, which checks the external storage
 * write permission and either starts the action at once or requests the permission.
 * onRequestPermissionsResult then resumes the same action once it is granted. Both actions start
 * with startActivityForResult, and their outcomes arrive in onActivityResult, which posts a
 * Messages event on the default EventBus when the result is OK.
 */
package com.privirex.app.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.R;
import com.privirex.app.protocol.chat.enity.Messages;
import com.privirex.app.util.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

public class ChatFunctionFragment extends BaseChatFragment {

    /**
     * Codes 2 and 3 route activity results in onActivityResult, while 6 and 7 route permission
     * results; each permission code records which action to resume after the grant.
     */
    private static final int REQUEST_CAPTURE = 2;
    private static final int REQUEST_PICK = 3;
    private static final int REQUEST_CAMERA_PERMISSION = 6;
    private static final int REQUEST_STORAGE_PERMISSION = 7;

    /**
     * Set by takePhoto just before the camera is launched, so they name the file the camera app
     * writes into.
     */
    private File photoFile;
    private Uri photoUri;

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached and reused, so binding runs only on the first call, and
        // later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat_function, container, false);
            ButterKnife.bind(this, rootView);
        }
        return rootView;
    }

    @OnClick({R.id.chat_function_photograph, R.id.chat_function_photo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.chat_function_photograph:
                // Both buttons check the same storage permission; only the request code differs,
                // and it decides whether takePhoto or pickImage runs after the user grants it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CAMERA_PERMISSION);

                } else {
                    takePhoto();
                }
                break;
            case R.id.chat_function_photo:
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE_PERMISSION);
                } else {
                    pickImage();
                }
                break;
        }
    }

    //拍照
    private void takePhoto() {
        // Builds a fresh, empty target file in a folder under external storage. The millisecond
        // timestamp in the name keeps successive photos apart, and any file with that name is
        // deleted first. Failures are only printed, so the camera is still launched.
        File dir = new File(Environment.getExternalStorageDirectory(), "拍照");
        if (!dir.exists()) {
            dir.mkdir();
        }
        photoFile = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            if (photoFile.exists()) {
                photoFile.delete();
            }
            photoFile.createNewFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The file Uri goes in EXTRA_OUTPUT so the camera app writes the full image there instead
        // of returning a thumbnail in the result intent.
        photoUri = Uri.fromFile(photoFile);
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(i, REQUEST_CAPTURE);
    }

    //选择图片
    private void pickImage() {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType("image/*");
        startActivityForResult(i, REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dispatches on the request code set in takePhoto or pickImage; a result that is not OK,
        // such as a cancel, is only logged.
        switch (requestCode) {
            case REQUEST_CAPTURE:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        Messages messages = new Messages();
                        EventBus.getDefault().post(messages);
                    } catch (Exception e) {
                    }
                } else {
                    Log.d("privirex", "失败");
                }
                break;
            case REQUEST_PICK:
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        data.getData();
                        Messages messages = new Messages();
                        EventBus.getDefault().post(messages);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.d("privirex", e.getMessage());
                    }

                } else {
                    Log.d("privirex", "失败");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        // A denied request or an empty grantResults array shows a toast instead of starting the
        // action.
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                AppUtils.showToast(getActivity(), "请同意系统权限后继续");
            }
        }
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickImage();
            } else {
                AppUtils.showToast(getActivity(), "请同意系统权限后继续");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
