package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import retrofit2.Call;

public class ExchangeUrgeToReleaseTask {
    /**
     * Passes no converter; the response type is Void.
     */
    public static void execute(String id, OnTaskFinishedListener<Void> listener, Context context) {
        Call<Void> call = PrivirexClient.getInstance().getApi().exchangeUrgeToRelease(id);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
