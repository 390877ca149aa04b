/*
 * Marks an order as paid with the chosen payment method. The orderId and paymentMethodId are
 * signed by SignUtil.buildRequestBody, with the pre-auth transfer id as its third argument. The
 * request is enqueued with no converter, so the Void listener sees only the error code and
 * message.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangePaidOrderTask {
    public static void execute(String orderId, String methodId, String preAuthTransferId,
                               OnTaskFinishedListener<Void> listener, Context context) {

        RequestBody body = SignUtil.buildRequestBody(3101,
                new RequestParams()
                        .addParam("orderId", orderId)
                        .addParam("paymentMethodId", methodId),
                preAuthTransferId
        );

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangePaidOrder(body), listener, context, null);
    }
}
