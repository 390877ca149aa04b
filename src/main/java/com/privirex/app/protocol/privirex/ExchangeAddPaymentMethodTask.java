/*
 * Registers a bank payment method for a currency. The currency code and an InfoDao built from bank
 * name, account number, method type and holder go into a body that SignUtil.buildRequestBody
 * builds with code 3304 and the password. The call is then enqueued with a null converter for a
 * Void listener.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ExchangePaymentMethodDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeAddPaymentMethodTask {
    public static void execute(String currencyCode, String bankName, String bankAccountNumber, int paymentMethodType, String accountHolder, String password, OnTaskFinishedListener<Void> listener, Context context) {
        RequestBody requestBody = SignUtil.buildRequestBody(
                3304,
                new RequestParams()
                        .addParam("currencyCode", currencyCode)
                        .addParam("info", new ExchangePaymentMethodDao.InfoDao(bankName, bankAccountNumber, paymentMethodType, accountHolder)), password);
        Call<ResultDao> call = PrivirexClient.getInstance().getApi().exchangeAddPaymentMethod(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }
}
