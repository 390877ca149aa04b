/*
 * Requests the amount-limit details for one currency and passes the parsed DetailDao unchanged to
 * the listener. DetailDao mirrors the nested JSON, with the next level's status and amount
 * description under next.buy, the current remaining and total under current.buy, plus period and
 * rules text.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import retrofit2.Call;

public class GetAmountLimitationDetailTask {

    public static class DetailDao extends ResultDao {
        // next level info
        public static class Next{
            public static class Buy {
                public static class Status{
                    public String info;
                    public int value;
                }
                public Status status;

                public String amountDesc;
            }
            public Buy buy;
        }
        public Next next;

        // current level info
        public static class Current {
            public static class Buy {
                public String remaining;
                public String total;
            }
            public Buy buy;
        }
        public Current current;

        public String periodDesc;

        public String rules;

        /**
         * Each getter here walks the nested chain, so next, next.buy and, for the status getters,
         * next.buy.status must be present; a missing level throws NullPointerException. The
         * current getters need current and current.buy in the same way.
         */
        public String getNextAmountDesc() {
            return next.buy.amountDesc;
        }

        public String getNextInfo() {
            return next.buy.status.info;
        }

        public int getNextValue() {
            return next.buy.status.value;
        }

        public String getCurrentRemaining() {
            return current.buy.remaining;
        }

        public String getCurrentTotal() {
            return current.buy.total;
        }

        public String getPeriodDesc() {
            return periodDesc;
        }

        public String getRules() {
            return rules;
        }
    }

    public static void execute(String currencyCode, OnTaskFinishedListener<DetailDao> listener, Context context) {
        Call<DetailDao> call = PrivirexClient.getInstance().getApi().getAmountLimitationDetail(currencyCode);
        // Identity converter: the parsed response object is itself the listener's result.
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<DetailDao, DetailDao>() {
            @Override
            public DetailDao convert(DetailDao src) throws Exception {
                return src;
            }
        });
    }
}
