/*
 * Releases an exchange order. The order id and the authorization id are packed into request
 * parameters, signed into a request body under command 3102 using the caller's password, and
 * enqueued with no response conversion for a Void listener.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangeReleaseOrderTask {

    public static void execute(String orderId, String authId, String password, OnTaskFinishedListener<Void> listener, Context context) {

        RequestParams params = new RequestParams().addParam("orderId", orderId)
                .addParam("authTransfer", new AuthTransferDao(authId));

        // Unlike the plain bodies used for order messages, this body is built with
        // buildRequestBody and the user's password.
        RequestBody requestBody = SignUtil.buildRequestBody(
                3102 /* Notify Exchange Order Transfer Auth */, params, password);

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeReleaseOrder(requestBody), listener, context, null);
    }

    /**
     * Wraps the authorization id so it travels as a nested object under the "authTransfer"
     * parameter instead of as a bare string.
     */
    public static class AuthTransferDao {
        private String id;

        public AuthTransferDao(String id) {
            this.id = id;
        }
    }
}
