/*
 * Posts a new buy or sell requirement and hands the server's reply to the listener. execute packs
 * the arguments into a RequestDao under the key request and builds the body through
 * SignUtil.buildRequestBody with code 3420 and a null password. It enqueues the call with an
 * identity converter, so the listener gets the parsed response object itself.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeAddRequirementTask {

    public static void execute(Context context, int type, String currencyCode, RequestDao.PriceDao price, RequestDao.AmountDao amount, String remarks, String duration, final OnTaskFinishedListener<RequestDao> listener) {
        RequestBody requestBody = SignUtil.buildRequestBody(3420, new RequestParams()
                .addParam("request", new RequestDao(type, currencyCode, price, amount, duration, remarks)), null);
        final Call<RequestDao> call = PrivirexClient.getInstance().getApi().exchangeAddRequirement(requestBody);
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<RequestDao, RequestDao>() {
            @Override
            public RequestDao convert(RequestDao dao) throws Exception {
                return dao;
            }
        });
    }

    /**
     * Serves both as the outgoing payload and as the response model. id is never set by the
     * constructor, so it only has a value when Gson fills it from a response.
     */
    public static class RequestDao extends ResultDao {
        public int id;
        public int buysell;
        public String currencyCode;
        public AmountDao amount;
        public String duration;
        public PriceDao price;
        public String remarks;


        public int getId() {
            return id;
        }

        /**
         * The parameter order differs from the field order: price comes before amount, and
         * duration before remarks. The type argument is stored as buysell.
         */
        public RequestDao(int type, String currencyCode, PriceDao price, AmountDao amount, String duration, String remarks) {
            this.buysell = type;
            this.currencyCode = currencyCode;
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
            public String max;
            public String min;

            /**
             * Takes min first and max second. Swapping the arguments at a call site would silently
             * invert the range.
             */
            public AmountDao(String min, String max) {
                this.max = max;
                this.min = min;
            }
        }
    }
}
