/*
 * Sets the security password for the logged-in user. The request uses the stored user id as
 * access, a fresh nonce and message id 10. It carries the EHS payload and answers, built from the
 * password argument, the secondary password and the public key, and is signed with that password
 * argument before being posted as text/plain.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.common.model.Answer;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.SignUtil;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SetSecurityPasswordTask {

    public static void execute(
            List<Answer> answers,
            String password,
            String secPassword,
            OnTaskFinishedListener<Result> listener) {

        String localUid = AppPreferences.getInstance().getUserId();
        long nonce = SignUtil.now();
        String publicKey = SignUtil.getPublicKey();

        String data = new RequestBuilder()
                .setAccessOnly(localUid)
                .setNonce(nonce)
                .setMsgId(10)
                .putEHSPayload(password, secPassword, publicKey)
                .putEHSAnswers(answers, password, publicKey)
                .esignData(password);

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), data);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().setSecurityPassword(body), listener, null, null);
    }

}
