/*
 * Posts a text message on an exchange order. The order id and a ContentDao built from the text go
 * into a plain request body under command 3104, which is enqueued with no converter for a Void
 * listener.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ContentDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangeSendOrderMessageTask {

    public static void execute(String orderId, String content, OnTaskFinishedListener<Void> listener, Context context) {

        RequestParams params = new RequestParams().addParam("orderId", orderId)
                .addParam("content", new ContentDao(0, content));

        RequestBody requestBody = SignUtil.buildPlainRequestBody(
                3104 /* Exchange Send Order Message */, params);

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeSendOrderMessage(requestBody), listener, context,
                null);

    }
}
