/*
 * Closes a requirement. Its id is sent under the key requestId in a body built by
 * SignUtil.buildRequestBody with code 3422 and the password. The call is enqueued with a null
 * converter for a Void listener.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeCloseRequirementTask {
    public static void execute(String requirementId, String password, OnTaskFinishedListener<Void> listener, Context context) {
        RequestBody requestBody = SignUtil.buildRequestBody(3422, new RequestParams().addParam("requestId", requirementId), password);
        Call<ResultDao> call = PrivirexClient.getInstance().getApi().exchangeCloseRequirement(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
