/*
 * Turns a trader currency strategy on or off. The strategy id and the flag go into a body built by
 * SignUtil.buildRequestBody with code 3302 and the password, which is then enqueued with a null
 * converter.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeEnableTraderCurrencyStrategyTask {
    public static void execute(String currencyStrategyId, boolean enabled, String password, OnTaskFinishedListener<Void> listener, Context context) {
        // The boolean is sent as the integer 1 or 0 under the key enable, next to
        // currencyStrategyId.
        RequestBody requestBody = SignUtil.buildRequestBody(
                3302,
                new RequestParams().addParam("enable", enabled ? 1 : 0).addParam("currencyStrategyId", currencyStrategyId),
                password);

        Call<ResultDao> call = PrivirexClient.getInstance().getApi().exchangeEnableTraderCurrencyStrategy(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
