/*
 * Updates an existing payment method. The method id goes under "paymentMethodId", and the name,
 * account, bank code and address are wrapped in ExchangePaymentMethodDao.InfoDao under "info". The
 * body is built by SignUtil.buildRequestBody with code 3306 and the security password. No
 * converter is passed, so the listener gets a Void result.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ExchangePaymentMethodDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangeModifyPaymentMethodTask {
    public static void execute(final String methodId, final String name, final String account, final int bankCode, final String address, final String securityPassword, final OnTaskFinishedListener<Void> onTaskFinishedListener, Context context) {
        RequestParams requestParams = new RequestParams()
                .addParam("paymentMethodId", methodId)
                .addParam("info", new ExchangePaymentMethodDao.InfoDao(name, account, bankCode, address));
        RequestBody requestBody = SignUtil.buildRequestBody(3306, requestParams, securityPassword);

        PrivirexClient.enqueue(
                PrivirexClient.getInstance().getApi().exchangeModifyPaymentMethod(requestBody),
                onTaskFinishedListener,
                context,
                null
        );
    }
}
