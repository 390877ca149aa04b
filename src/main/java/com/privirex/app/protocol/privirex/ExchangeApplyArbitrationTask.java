/*
 * Opens an arbitration for an order and returns the server's tip text with a list of reasons.
 * execute posts the order id with code 3200 and enqueues a converter that wraps the response in
 * ExchangeApplyArbitrationResult. That class's constructor copies each ReasonDao into a Reason
 * model once, while getTip reads straight from the stored response.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ReasonDao;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.common.model.Reason;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.RequestParams;
import com.privirex.app.util.SignUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;

public class ExchangeApplyArbitrationTask {
    public static void execute(String orderId, final OnTaskFinishedListener<ExchangeApplyArbitrationResult> listener, Context context) {
        // Only the order id is sent, in a body built with buildPlainRequestBody and no password.
        RequestBody requestBody = SignUtil.buildPlainRequestBody(3200, new RequestParams().addParam("orderId", orderId));
        final Call<ExchangeApplyArbitrationResultDao> call = PrivirexClient.getInstance().getApi().exchangeApplyArbitration(requestBody);
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<ExchangeApplyArbitrationResultDao, ExchangeApplyArbitrationResult>() {

            @Override
            public ExchangeApplyArbitrationResult convert(ExchangeApplyArbitrationResultDao dao) throws Exception {
                return new ExchangeApplyArbitrationResult(dao);
            }
        });
    }

    public static class ExchangeApplyArbitrationResultDao extends ResultDao {
        public String tip;
        public List<ReasonDao> reasons;
    }

    public static class ExchangeApplyArbitrationResult {
        private final ExchangeApplyArbitrationResultDao mDao;
        /**
         * Starts empty and stays empty when the response has no reasons, so getReasons never
         * returns null. It returns this mutable field itself, so changes by a caller show up in
         * later calls.
         */
        private List<Reason> mReasons = new ArrayList<>();

        public ExchangeApplyArbitrationResult(ExchangeApplyArbitrationResultDao dao) {
            this.mDao = dao;

            // The null check lets a response without reasons pass. Reasons keep the order in which
            // they were received.
            if (mDao.reasons != null && mDao.reasons.size() > 0) {
                for (int i = 0; i < mDao.reasons.size(); i++) {
                    ReasonDao reasonVO = mDao.reasons.get(i);
                    mReasons.add(new Reason(reasonVO.id, reasonVO.desc));
                }
            }
        }

        public String getTip() {
            return mDao.tip;
        }

        public List<Reason> getReasons() {
            return mReasons;
        }
    }

}
