/*
 * Creates a trader currency strategy. Type, fiat currency and an ExchangeStrategyDao of rate,
 * amount limits and description are wrapped in an ExchangeTraderCurrencyStrategyDao under
 * currencyStrategy. The body is built by SignUtil.buildRequestBody with code 3301 and the
 * password, then enqueued with a null converter.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ExchangeStrategyDao;
import com.privirex.app.protocol.privirex.common.dao.ExchangeTraderCurrencyStrategyDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeAddTraderCurrencyStrategyTask {
    public static void execute(int type, String fiatCurrencyCode, String rate, String minAmount, String maxAmount, String description, String password, OnTaskFinishedListener<Void> listener, Context context) {
        // Min, max and description pass through nullToEmpty, so a null argument is replaced before
        // serialization. rate and fiatCurrencyCode are passed unchanged.
        String minNonNullAmount = AppUtils.nullToEmpty(minAmount);
        String maxNonNullAmount = AppUtils.nullToEmpty(maxAmount);
        String nonNullDescription = AppUtils.nullToEmpty(description);

        RequestBody requestBody = SignUtil.buildRequestBody(
                3301,
                new RequestParams().addParam("currencyStrategy", new ExchangeTraderCurrencyStrategyDao(type, fiatCurrencyCode, new ExchangeStrategyDao(rate, minNonNullAmount, maxNonNullAmount, nonNullDescription))),
                password);

        Call<ResultDao> call = PrivirexClient.getInstance().getApi().exchangeAddTraderCurrencyStrategy(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
