/*
 * Sends an apply request for one currency as JSON and reports the outcome to the listener without
 * a converted model.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class GetImproveApplyTask {

    public static class ApplyDao {
        public String currencyCode;

        public ApplyDao(String currencyCode) {
            this.currencyCode = currencyCode;
        }
    }

    public static void execute(String currencyCode, OnTaskFinishedListener<ResultDao> listener, Context context) {
        ApplyDao apply = new ApplyDao(currencyCode);
        // Produces {"currencyCode": ...}; a null currency code is left out by Gson's default
        // settings.
        String requestStr = new Gson().toJson(apply);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), requestStr);

        Call<ResultDao> call = PrivirexClient.getInstance().getApi().getImproveApply(body);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
