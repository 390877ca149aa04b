/*
 * Requests the current user's own security questions with a signed text request and reuses
 * GetAllSecurityQuestionsTask.QUESTIONS_CONVERTER, so the response is verified and parsed the same
 * way as the full list.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.UserManager;
import com.privirex.app.protocol.RequestBuilder;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.model.Questions;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.SignUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class GetSecurityQuestionsTask {

    public static void execute(OnTaskFinishedListener<Questions> listener) {
        String userId = UserManager.getInstance().getUserId();
        String password = UserManager.getInstance().getUserPassword();
        // Taken once and passed to setNonce, so the signed string carries this timestamp.
        long tonce = SignUtil.now();

        // esignData comes last because it ends the builder chain and returns the string, signed
        // with the login password.
        String reqStr = new RequestBuilder()
                .setAccessOnly(userId)
                .setNonce(tonce)
                .setMsgId(11)
                .esignData(password);
        // Sent as text/plain because the body is the builder's string, not JSON.
        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), reqStr);
        Call<SignedDataDao> call = PrivirexClient.getInstance().getApi().getSecurityQuestions(body);
        PrivirexClient.enqueue(call, listener, null, GetAllSecurityQuestionsTask.QUESTIONS_CONVERTER);
    }
}
