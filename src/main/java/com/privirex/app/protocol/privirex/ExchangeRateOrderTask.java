/*
 * Submits a rating for an exchange order. The rate is reformatted, wrapped together with the
 * free-text content in an ExchangeRateDetailDao under "detail" next to the order id, and sent as a
 * plain request body under command 3103 with no password.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ExchangeRateDetailDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangeRateOrderTask {

    public static void execute(String orderId, String rate, String content, OnTaskFinishedListener<Void> listener, Context context) {

        // The rate is formatted before it goes into the detail object, so the server receives the
        // formatted string, with "" as the default argument.
        rate = FormatHelper.formatNumberOrDefault(rate, "");

        RequestParams params = new RequestParams().addParam("orderId", orderId)
                .addParam("detail", new ExchangeRateDetailDao(rate, content));

        RequestBody requestBody = SignUtil.buildPlainRequestBody(
                3103 /* Exchange Order Rate */, params);

        // A null converter suits the Void listener, because no response payload needs mapping
        // here.
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeRateOrder(requestBody), listener, context, null);
    }
}
