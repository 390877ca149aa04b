package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeCloseRequirementTask {
    public static void execute(String requirementId, String password, OnTaskFinishedListener<Void> listener, Context context) {
        // requirementId is sent under the key "requestId". The body is signed with the password.
        RequestBody requestBody = SignUtil.createBodyWithPassword(3422, new RequestParams().put("requestId", requirementId), password);
        Call<Void> call = PrivirexClient.getInstance().getApi().exchangeCloseRequirement(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
