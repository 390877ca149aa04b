/*
 * Fetches the rating and comment left on an order. The response arrives typed as
 * ExchangeOrderRateDetailResultDao and is wrapped unchanged in ExchangeOrderRateDetail. This task
 * passes a null Context to PrivirexClient.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.privirex.common.dao.ExchangeRateDetailDao;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.FormatHelper;

import java.io.Serializable;

public class ExchangeOrderRateDetailTask {
    public static void execute(String orderId, OnTaskFinishedListener<ExchangeOrderRateDetail> listener) {
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().exchangeOrderRateDetail(orderId), listener, null,
                new DaoConverter<ExchangeOrderRateDetailResultDao, ExchangeOrderRateDetail>() {
                    @Override
                    public ExchangeOrderRateDetail convert(ExchangeOrderRateDetailResultDao dao) throws Exception {
                        return new ExchangeOrderRateDetail(dao);
                    }
                });
    }

    public static class ExchangeOrderRateDetail implements Serializable {
        private ExchangeOrderRateDetailResultDao mDao;

        public ExchangeOrderRateDetail(ExchangeOrderRateDetailResultDao dao) {
            mDao = dao;
        }

        /**
         * A rate of "-1" means no rating, so defaultRate is returned. Otherwise the string is
         * parsed with a 0.0 fallback. For example, getRating(5f) on a rate of "-1" returns 5f.
         */
        public float getRating(float defaultRate) {
            return !mDao.detail.rate.equals("-1") ? FormatHelper.parseUsDouble(mDao.detail.rate, 0.0).floatValue() : defaultRate;
        }

        public String getComment() {
            return mDao.detail.comment;
        }
    }

    /**
     * Adds the detail block to the ResultDao fields. The converter receives this type directly,
     * not a SignedDataDao.
     */
    public static class ExchangeOrderRateDetailResultDao extends ResultDao {
        public ExchangeRateDetailDao detail;
    }
}
