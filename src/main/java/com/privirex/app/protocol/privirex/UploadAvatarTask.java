/*
 * Uploads an avatar file as the raw request body to uploadAvatar, labelled image/png whatever the
 * file's actual format.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UploadAvatarTask {

    public static void execute(Context context, String filePath, OnTaskFinishedListener<Result> listener) {
        File file = new File(filePath);

        // OkHttp reads the file only when it writes the body, so a bad path shows up as a request
        // failure, not as an exception here.
        RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().uploadAvatar(body), listener, context, null);
    }

}
