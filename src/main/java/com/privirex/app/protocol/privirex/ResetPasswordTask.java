/*
 * Resets the password of a phone-identified account. The new password is signed with the default
 * key, and the signature's bytes are encrypted with the public key and sent as EHUP. An optional
 * verification is attached, and the JSON goes out as text/plain to resetPassword.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.common.AccessType;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SignUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ResetPasswordTask {

    public static void execute(
            String phoneNumber,
            String newPassword,
            int verifyWay,
            String smsCode,
            OnTaskFinishedListener<Void> listener,
            Context context) {
        String ehup = SignUtil.signWithDefaultKey(newPassword);
        String encryptedHup = SignUtil.encryptBytes(ehup.getBytes(), "", SignUtil.getPublicKey());
        RequestBuilder builder = new RequestBuilder()
                .setIdentifier(AccessType.PHONE, phoneNumber)
                .putData("EHUP", encryptedHup);
        // setVerifyWay is called only when smsCode is not blank, so a blank code sends no
        // verification data and verifyWay is ignored.
        if (!AppUtils.isBlank(smsCode)) {
            builder.setVerifyWay(verifyWay, smsCode);
        }
        String jsonString = builder.toJson2();

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), jsonString);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().resetPassword(body), listener, context, null);
    }

}
