/*
 * Sends an edit of an exchange requirement. The price (type plus value), the minimum and maximum
 * amounts, the duration and the remarks are packed into nested RequestDao objects. They are signed
 * with SignUtil.buildRequestBody together with the requestId, then enqueued on the shared
 * PrivirexClient API. No converter is passed, so the listener gets whatever PrivirexClient
 * produces for a RequestDao result.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;

public class ExchangeModifyRequirementTask {
    public static void execute(Context context, String requestId, int type, String price, String minAmount,
                               String maxAmount, String remarks, String duration,
                               OnTaskFinishedListener<RequestDao> listener) {

        RequestDao.PriceDao priceDao = new RequestDao.PriceDao(type, price);
        RequestDao.AmountDao amountDao = new RequestDao.AmountDao(minAmount, maxAmount);

        // The nested RequestDao is sent as the "request" parameter. The third buildRequestBody
        // argument is null here, while ExchangePaidOrderTask passes a pre-auth transfer id in that
        // position.
        RequestBody body = SignUtil.buildRequestBody(3421,
                new RequestParams().addParam("requestId", requestId)
                        .addParam("request", new RequestDao(priceDao, amountDao, duration, remarks)), null);

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeModifyRequirement(body), listener, context,
                null);
    }

    /**
     * This type is both the outgoing payload and the listener's result type. The constructor never
     * sets currencyCode or id, so they keep their defaults of null and 0.
     */
    public static class RequestDao {
        public String currencyCode;

        public PriceDao price;
        public AmountDao amount;
        public String duration;
        public String remarks;

        public int id;

        public int getId() {
            return id;
        }

        public RequestDao(PriceDao price, AmountDao amount, String duration, String remarks) {
            this.amount = amount;
            this.duration = duration;
            this.price = price;
            this.remarks = remarks;
        }

        public static class PriceDao {
            public int type;
            public String value;

            public PriceDao(int type, String value) {
                this.type = type;
                this.value = value;
            }
        }

        public static class AmountDao {
            public String min;
            public String max;

            public AmountDao(String min, String max) {
                this.max = max;
                this.min = min;
            }
        }
    }
}
