/*
 * Files an arbitration request for an order. It sends the order id, contact info, and a ReasonDao
 * wrapping the reason and details as a plain request body under code 3201. No converter is passed,
 * which matches the listener's Void result type.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ReasonDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangeInitiateArbitrationTask {
    public static void execute(String orderId, String reason, String details, String contactInfo, final OnTaskFinishedListener<Void> onTaskFinishedListener, Context context) {
        RequestParams params = new RequestParams()
                .addParam("orderId", orderId)
                .addParam("contact", contactInfo)
                .addParam("reason", new ReasonDao(reason, details));
        RequestBody body = SignUtil.buildPlainRequestBody(3201, params);
        PrivirexClient.enqueue(
                PrivirexClient.getInstance().getApi().exchangeInitiateArbitration(body),
                onTaskFinishedListener,
                context,
                null
        );
    }
}
