/*
 * Changes the security password by answering the security questions, with one signed text request
 * and no converted result.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.common.model.Answer;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.SignUtil;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class ModifySecurityPasswordWithAnswersTask {

    public static void execute(List<Answer> answers, String newSP, OnTaskFinishedListener<Void> listener) {
        String userId = UserManager.getInstance().getUserId();
        String loginPassword = UserManager.getInstance().getUserPassword();
        // One tonce is shared by setNonce and putEncryptedAnswers, so the nonce and the encrypted
        // answers carry the same timestamp.
        long tonce = SignUtil.now();
        // The public key from SignUtil is used both for the answers and for the new password
        // payload.
        String pubKey = SignUtil.getPublicKey();

        // Both encrypted parts use the login password; esignData ends the chain and signs
        // everything added before it.
        String reqStr = new RequestBuilder()
                .setAccessOnly(userId)
                .setNonce(tonce)
                .putEncryptedAnswers(answers, tonce, loginPassword, pubKey)
                .setMsgId(13)
                .putEHSPayload(loginPassword, newSP, pubKey)
                .esignData(loginPassword);

        // Sent as text/plain; the listener receives no model because the converter is null.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), reqStr);
        Call<ResultDao> call = PrivirexClient.getInstance().getApi().modifySecurityPasswordWithAnswers(body);
        PrivirexClient.enqueue(call, listener, null, null);
    }
}
