/*
 * Fetches amount data for a requirement id and a min value, and passes the parsed
 * ExchangeApplyRequirementDao to the listener unchanged through an identity converter.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import retrofit2.Call;

public class ExchangeApplyRequirementTask {
    public static void execute(String requestId, int min, final OnTaskFinishedListener<ExchangeApplyRequirementDao> listener, Context context) {
        Call<ExchangeApplyRequirementDao> call = PrivirexClient.getInstance().getApi().exchangeApplyRequest(requestId, min);
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<ExchangeApplyRequirementDao, ExchangeApplyRequirementDao>() {
            @Override
            public ExchangeApplyRequirementDao convert(ExchangeApplyRequirementDao dao) throws Exception {
                return dao;
            }
        });
    }

    public static class ExchangeApplyRequirementDao extends ResultDao {
        public Amount amount;

        /**
         * Throws NullPointerException if the response has no amount object. Amount.min is
         * package-private but Gson fills it by reflection, and it is 0 when absent.
         */
        public int getMin() {
            return amount.min;
        }

        public static class Amount {
            int min;
        }
    }
}
