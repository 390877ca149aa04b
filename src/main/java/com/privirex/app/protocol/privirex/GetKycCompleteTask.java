/*
 * Requests the KYC completion state and passes the parsed CompleteDao, whose main content is a tip
 * text, unchanged to the listener.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import retrofit2.Call;

public class GetKycCompleteTask {

    public static class CompleteDao extends ResultDao {
        public String tip;

        public String getTip() {
            return tip;
        }
    }

    public static void execute(OnTaskFinishedListener<CompleteDao> listener, Context context) {
        Call<CompleteDao> call = PrivirexClient.getInstance().getApi().getKycComplete();
        // Returns the response object itself, so the listener gets the DAO.
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<CompleteDao, CompleteDao>() {
            @Override
            public CompleteDao convert(CompleteDao src) throws Exception {
                return src;
            }
        });
    }
}
