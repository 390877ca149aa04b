/*
 * Submits a transfer request. execute packs the coin, amount and destination address into a JSON
 * body with Gson. It then enqueues the API's transferApply call, which takes the coin both as an
 * argument and inside the body. The response is passed unchanged to the listener. TransferApplyDao
 * adds an estimated fee string to the common result fields.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class TransferApplyTask {
    public static void execute(String coin, String amount, String address, OnTaskFinishedListener<TransferApplyDao> result, Context context) {
        ApplyPost applyPost = new ApplyPost();
        applyPost.coin = coin;
        applyPost.toAddress = address;
        applyPost.amount = amount;
        String requestBodyJson = new Gson().toJson(applyPost);
        // The body is sent with the content type application/json.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), requestBodyJson);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().transferApply(coin, requestBody), result, context,
                new DaoConverter<TransferApplyDao, TransferApplyDao>() {
            // the response is handed on unchanged
            @Override
            public TransferApplyDao convert(TransferApplyDao dao) throws Exception {
                return dao;
            }
        });
    }

    private static class ApplyPost {
        public String coin;
        public String amount;
        /**
         * Gson uses the field names as JSON keys by default, so the address is sent under
         * "toAddress".
         */
        public String toAddress;
    }

    public static class TransferApplyDao extends ResultDao {
        public String estFee;

        public String getEstFee() {
            return estFee;
        }
    }
}
