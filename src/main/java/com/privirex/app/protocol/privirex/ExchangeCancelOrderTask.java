/*
 * Cancels an order. The order id and a CancelReasonDao holding a reason id and text go into a body
 * built by SignUtil.buildRequestBody with code 3100 and the password. The call is enqueued with a
 * null converter.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeCancelOrderTask {
    public static void execute(String orderId, String reasonId, String reason, String password, OnTaskFinishedListener<Void> listener, Context context) {
        RequestBody requestBody = SignUtil.buildRequestBody(
                3100,
                new RequestParams().addParam("orderId", orderId).addParam("reason", new CancelReasonDao(reasonId, reason)),
                password);
        Call<ResultDao> call = PrivirexClient.getInstance().getApi().exchangeCancelOrder(requestBody);
        PrivirexClient.enqueue(call, listener, context, null);
    }

    public static class CancelReasonDao {
        /**
         * The fields are private and have no getters. Gson reads them by reflection, so they
         * serialize as id and desc.
         */
        private String id;
        private String desc;

        public CancelReasonDao(String id, String desc) {
            this.id = id;
            this.desc = desc;
        }
    }
}
