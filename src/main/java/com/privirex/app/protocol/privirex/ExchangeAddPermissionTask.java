/*
 * Grants a customer user access to a requirement. The request id, the user id under customerUserId
 * and the amount argument under the key price go into a body built by SignUtil.buildRequestBody
 * with code 3430 and the password. The call is enqueued with a null converter.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.model.ExchangeCurrencyPaymentMethod;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeAddPermissionTask {
    public static void execute(String requestId, int userId, String amount, String password, OnTaskFinishedListener<List<ExchangeCurrencyPaymentMethod>> listener, Context context) {
        RequestBody requestBody = SignUtil.buildRequestBody(3430, new RequestParams()
                .addParam("requestId", requestId)
                .addParam("customerUserId", userId)
                .addParam("price", amount),password);
        Call<SignedDataDao> call = PrivirexClient.getInstance().getApi().exchangeRequirementAddPermission(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
