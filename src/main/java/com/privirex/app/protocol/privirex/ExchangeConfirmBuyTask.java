package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeConfirmBuyTask {
    public static void execute(String orderId, OnTaskFinishedListener<Void> listener, Context context) {
        // Sends only orderId, in a body built with createBody and no password. The response type
        // is Void.
        RequestBody requestBody = SignUtil.createBody(3001, new RequestParams().put("orderId", orderId));
        Call<Void> call = PrivirexClient.getInstance().getApi().exchangeConfirmBuy(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
