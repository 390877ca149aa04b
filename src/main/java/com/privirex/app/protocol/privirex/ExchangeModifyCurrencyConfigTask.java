/*
 * Saves the ad settings for one currency and role. The link and text are wrapped in AdDao inside
 * CurrencyConfigDao and sent under "config" alongside currencyCode and role. The body is built by
 * SignUtil.buildRequestBody with code 3307 and the security password. No converter is passed, so
 * the listener gets a Void result.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.AdDao;
import com.privirex.app.protocol.privirex.common.dao.CurrencyConfigDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangeModifyCurrencyConfigTask {
    public static void execute(final String currencyCode, final int role, final String link, final String text, final String securityPassword, final OnTaskFinishedListener<Void> onTaskFinishedListener, Context context) {
        RequestParams requestParams = new RequestParams()
                .addParam("currencyCode", currencyCode)
                .addParam("role", role)
                .addParam("config", new CurrencyConfigDao(new AdDao(link, text)));
        RequestBody requestBody = SignUtil.buildRequestBody(3307, requestParams, securityPassword);
        PrivirexClient.enqueue(
                PrivirexClient.getInstance().getApi().exchangeModifyCurrencyConfig(requestBody),
                onTaskFinishedListener,
                context,
                null
        );
    }
}
