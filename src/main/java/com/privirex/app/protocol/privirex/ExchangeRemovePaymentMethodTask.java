/*
 * Removes one of the user's payment methods by id. The body is built with buildRequestBody under
 * command 3305 with the user's password, and the call is enqueued with no converter for a Void
 * listener.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangeRemovePaymentMethodTask {

    public static void execute(String paymentMethodId, String password, OnTaskFinishedListener<Void> listener, Context context) {

        RequestParams params = new RequestParams().addParam("paymentMethodId", paymentMethodId);
        // Same builder and password handling as the order-release call; only the command code and
        // the endpoint differ.
        RequestBody requestBody = SignUtil.buildRequestBody(
                3305 /* Exchange Payment Method Remove */, params, password);

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeRemovePaymentMethod(requestBody), listener, context,
                null);
    }
}
