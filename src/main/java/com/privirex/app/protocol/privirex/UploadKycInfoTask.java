/*
 * Submits KYC details for a level and step as JSON. execute fills an UploadInfoDao with the
 * certificate for level L1 or the video way for level L2. Gson serialises it, and the body is
 * posted as application/json to uploadKycInfo, with the listener receiving a ResultDao.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.KycLevel;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UploadKycInfoTask {

    public static void execute(Context context, int level, int step, UploadInfoDao.CertificateDao certificate, UploadInfoDao.VideoWayDao videoWay, OnTaskFinishedListener<ResultDao> listener) {

        UploadInfoDao dao = new UploadInfoDao();
        // Only the argument that matches the level is kept, and the other stays null, which Gson
        // omits by default. For any other level nothing is set, so the JSON carries level 0 and
        // step 0 with no nested objects.
        if (level == KycLevel.L1.getLevel()) {
            dao.certificate = certificate;
            dao.level = level;
            dao.step = step;
        } else if (level == KycLevel.L2.getLevel()) {
            dao.videoWay = videoWay;
            dao.level = level;
            dao.step = step;
        }
        Gson gson = new Gson();
        String data = gson.toJson(dao);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().uploadKycInfo(body), listener, context, null);
    }

    public static class UploadInfoDao {

        public static class CertificateDao {
            public String fullName;
            public String id;
            public int type;

            public CertificateDao(String fullName, String id, int type) {
                this.fullName = fullName;
                this.id = id;
                this.type = type;
            }
        }

        public static class VideoWayDao {
            public String account;
            public int id;

            public VideoWayDao(String account, int id){
                this.account = account;
                this.id = id;
            }
        }

        public int level;
        public int step;
        public CertificateDao certificate;
        public VideoWayDao videoWay;
    }

}
