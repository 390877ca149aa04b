package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeConfirmBuyTask {
    public static void execute(String orderId, OnTaskFinishedListener<Void> listener, Context context) {
        // Sends only orderId, in a body built with buildPlainRequestBody and no password. The listener gets
        // no model.
        RequestBody requestBody = SignUtil.buildPlainRequestBody(3001, new RequestParams().addParam("orderId", orderId));
        Call<ResultDao> call = PrivirexClient.getInstance().getApi().exchangeConfirmBuy(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
