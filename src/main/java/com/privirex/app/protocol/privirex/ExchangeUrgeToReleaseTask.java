/*
 * Sends a release request for the given id and reports only success or failure to the listener.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;

import retrofit2.Call;

public class ExchangeUrgeToReleaseTask {
    /**
     * Passes no converter, so the listener gets no model.
     */
    public static void execute(String id, OnTaskFinishedListener<Void> listener, Context context) {
        // The id goes straight to the API method; no request body is built.
        Call<ResultDao> call = PrivirexClient.getInstance().getApi().exchangeUrgeToRelease(id);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
