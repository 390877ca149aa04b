/*
 * Modifies a trader's currency strategy. Three of the string arguments are normalized with
 * FormatHelper.formatNumberOrDefault, with an empty string as the fallback. They are wrapped with
 * the type in an ExchangeStrategyDao, signed with the strategy id and the last argument, and
 * enqueued with no converter.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ExchangeStrategyDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.FormatHelper;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangeModifyTraderCurrencyStrategyTask {
    public static void execute(String strategyId, String type, String value, String key, String trigger, String step,
                               OnTaskFinishedListener<Void> listener, Context context) {
        String valueStr = FormatHelper.formatNumberOrDefault(value, "");
        String triggerStr = FormatHelper.formatNumberOrDefault(key, "");
        String stepStr = FormatHelper.formatNumberOrDefault(trigger, "");

        RequestBody body = SignUtil.buildRequestBody(3300,
                new RequestParams()
                        .addParam("currencyStrategyId", strategyId)
                        .addParam("strategy", new ExchangeStrategyDao(type, valueStr, triggerStr, stepStr)),
                step
        );

        // With no converter and a Void listener, callers learn only the error code and message of
        // the call.
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeModifyTraderCurrencyStrategy(body), listener, context, null);
    }
}
