/*
 * Changes the security password by proving the old one, with one signed text request and no
 * converted result.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.SignUtil;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class ModifySecurityPasswordWithSpTask {

    public static void execute(String oldSp, String newSp, OnTaskFinishedListener<Void> listener) {
        String userId = UserManager.getInstance().getUserId();
        String loginPassword = UserManager.getInstance().getUserPassword();
        // The same tonce goes to setNonce and putEncryptedPayload, so the old password is
        // encrypted with the request's timestamp.
        long tonce = SignUtil.now();
        String pubKey = SignUtil.getPublicKey();

        // The old password goes through putEncryptedPayload and the new one through putEHSPayload,
        // both with the login password and public key; esignData ends the chain.
        String reqStr = new RequestBuilder()
                .setAccessOnly(userId)
                .setNonce(tonce)
                .putEncryptedPayload(oldSp, tonce, loginPassword, pubKey)
                .setMsgId(12)
                .putEHSPayload(loginPassword, newSp, pubKey)
                .esignData(loginPassword);
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), reqStr);
        Call<ResultDao> call = PrivirexClient.getInstance().getApi().modifySecurityPasswordWithSp(body);
        // No converter is given, so only success or failure reaches the listener.
        PrivirexClient.enqueue(call, listener, null, null);
    }
}
