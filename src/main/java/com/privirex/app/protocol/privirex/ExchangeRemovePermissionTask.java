package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.model.ExchangeCurrencyPaymentMethod;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import java.util.List;

import okhttp3.RequestBody;

public class ExchangeRemovePermissionTask {

    /**
     * Revokes a customer's requirement permission. The body goes through buildRequestBody with a
     * null password rather than buildPlainRequestBody, and the null converter leaves response
     * mapping to PrivirexClient.enqueue.
     */
    public static void execute(int requestCustomerId, OnTaskFinishedListener<List<ExchangeCurrencyPaymentMethod>> listener, Context context) {

        RequestParams params = new RequestParams().addParam("requestCustomerId", requestCustomerId);
        RequestBody requestBody = SignUtil.buildRequestBody(
                3431 /* Exchange Requirement Remove Permission */, params, null);

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeRequirementRemovePermission(requestBody), listener,
                context, null);
    }
}
