/*
 * Requests the user's KYC details and passes the parsed KycDao unchanged to the listener. The
 * response holds a list of Kyc entries, each with a description, status, value, info text and an
 * enable flag held as an int.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import java.util.List;

import retrofit2.Call;

public class GetKycDetailTask {

    public static class KycDao extends ResultDao {
        public static class Kyc {
            public String desc;
            public int status;
            public int value;
            public String info;
            /**
             * Held as an int rather than a boolean because that is how the JSON value is parsed
             * here.
             */
            public int enable;

            public String getDesc() {
                return desc;
            }

            public int getStatus() {
                return status;
            }

            public int getValue() {
                return value;
            }

            public String getInfo() {
                return info;
            }

            public int getEnable() {
                return enable;
            }
        }

        /**
         * Null when the response has no kyc key, since Gson leaves the field unset.
         */
        public List<Kyc> kyc;
    }

    public static void execute(OnTaskFinishedListener<KycDao> listener, Context context) {
        Call<KycDao> call = PrivirexClient.getInstance().getApi().getKycDetail();
        // Identity converter: the parsed response is the listener's result.
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<KycDao, KycDao>() {
            @Override
            public KycDao convert(KycDao src) throws Exception {
                return src;
            }
        });
    }
}
