/*
 * Discards a buy for an order. Only orderId is sent, in a body from SignUtil.buildPlainRequestBody
 * with code 3002 and no password. The call is enqueued with a null converter for a Void listener.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeDiscardBuyTask {
    public static void execute(String orderId, OnTaskFinishedListener<Void> listener, Context context) {
        RequestBody requestBody = SignUtil.buildPlainRequestBody(3002, new RequestParams().addParam("orderId", orderId));
        Call<ResultDao> call = PrivirexClient.getInstance().getApi().exchangeDiscardBuy(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
