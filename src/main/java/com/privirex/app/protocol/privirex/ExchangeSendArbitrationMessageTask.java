/*
 * Posts a text message into an order's arbitration thread. The order id and a ContentDao built
 * from the text go into a plain request body under command 3203, which is enqueued with no
 * converter for a Void listener.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ContentDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangeSendArbitrationMessageTask {

    public static void execute(String orderId, String content, OnTaskFinishedListener<Void> listener, Context context) {

        // Builds the same parameters as ExchangeSendOrderMessageTask, including the 0 first
        // argument of ContentDao; only the command code and the endpoint differ.
        RequestParams params = new RequestParams().addParam("orderId", orderId)
                .addParam("content", new ContentDao(0, content));

        RequestBody requestBody = SignUtil.buildPlainRequestBody(
                3203 /* Exchange Send Arbitration Message */, params);

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeSendArbitrationMessage(requestBody), listener,
                context, null);
    }

}
