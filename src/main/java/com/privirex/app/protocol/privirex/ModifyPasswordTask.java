/*
 * Changes the account password by sending a signed plain-text request. The short execute overload
 * takes the uid from AppSession and delegates to the full one. The full one hashes the new
 * password with MD5, signs it with the default key, encrypts it with the public key and stores it
 * under EHUP. RequestBuilder then signs the data with the old password.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.AppSession;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SignUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ModifyPasswordTask {

    public static void execute(
        final String oldPassword,
        final String newPassword,
        final OnTaskFinishedListener<Void> listener,
        final Context context) {

        ModifyPasswordTask.execute(
            AppSession.getInstance().getUid(),
            oldPassword,
            newPassword,
            listener,
            context);

    }

    public static void execute(
        final String uid,
        final String oldPassword,
        final String newPassword,
        final OnTaskFinishedListener<Void> listener,
        final Context context) {

        final long timestamp = SignUtil.now();

        // 登陆密码
        String password = SignUtil.encryptBytes(SignUtil.signWithDefaultKey(AppUtils.md5(newPassword)).getBytes(), "", SignUtil.getPublicKey());

        RequestBuilder spb = new RequestBuilder();
        spb.setAccessOnly(uid)
            .setNonce(timestamp)
            .setMsgId(14)
            .putData("EHUP", password);

        // The old password is passed to signData rather than putData, and the returned string
        // becomes the text/plain body.
        String data = spb.signData(oldPassword);

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data);

        // The result type is Void, so no converter is given and null is passed.
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().modifyPassword(body), listener, context, null);
    }
}
