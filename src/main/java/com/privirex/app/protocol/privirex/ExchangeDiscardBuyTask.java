package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeDiscardBuyTask {
    public static void execute(String orderId, OnTaskFinishedListener<Void> listener, Context context) {
        // Same body shape as ExchangeConfirmBuyTask. Only the code and the endpoint differ.
        RequestBody requestBody = SignUtil.createBody(3002, new RequestParams().put("orderId", orderId));
        Call<Void> call = PrivirexClient.getInstance().getApi().exchangeDiscardBuy(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
