/*
 * Requests the KYC application details for a country and level and passes the parsed KycApplyDao
 * unchanged to the listener. The request is a JSON body built from ApplyRequest, and the response
 * carries the status, a tip, the certificates required and the video options.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class GetKycApplyListTask {
    /**
     * Gson writes these field names, countryCode and level, as the JSON keys.
     */
    public static class ApplyRequest {
        public String countryCode;
        public int level;
    }

    /**
     * Serializable along with its nested types, since Java serialization of this object also
     * serializes every element in certificates and videoWays.
     */
    public static class KycApplyDao extends ResultDao implements Serializable{
        public static class VideoWay implements Serializable {
            public int id;
            public String title;
            public int getId(){
                return id;
            }
            public String getTitle(){
                return title;
            }
        }

        public static class Certificate implements Serializable {
            public String desc;
            public int type;

            public String getDesc() {
                return desc;
            }

            public int getType() {
                return type;
            }
        }

        /**
         * The JSON key is user_id, so the field keeps that spelling for Gson to fill it.
         */
        public String user_id;
        public int level;
        public int status;
        public String tip;
        public List<Certificate> certificates;
        public List<VideoWay> videoWays;
    }

    public static void execute(int level, String countryCode, OnTaskFinishedListener<KycApplyDao> listener, Context context) {
        ApplyRequest request = new ApplyRequest();
        request.level = level;
        request.countryCode = countryCode;
        String strRequest = new Gson().toJson(request);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), strRequest);
        Call<KycApplyDao> call = PrivirexClient.getInstance().getApi().getKycApply(requestBody);
        // Identity converter: the parsed response is passed on as the result.
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<KycApplyDao, KycApplyDao>() {
            @Override
            public KycApplyDao convert(KycApplyDao src) throws Exception {
                return src;
            }
        });
    }
}
