/*
 * Uploads one KYC picture to uploadKycPic: level, step and type go as separate text/plain parts
 * and the image file as image/png. The reply is parsed into a CertificateDao, which an identity
 * converter passes through unchanged, so the listener reads full name and id from it.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UploadKycPicTask {

    public static void execute(Context context, int level, int step, int type, String frontPath, OnTaskFinishedListener<CertificateDao> listener) {
        File file = new File(frontPath);

        // The ints become decimal strings by concatenation; for example, level 2 is sent as "2".
        RequestBody kyc_level = RequestBody.create(MediaType.parse("text/plain"), level + "");
        RequestBody kyc_step = RequestBody.create(MediaType.parse("text/plain"), step + "");
        RequestBody kyc_type = RequestBody.create(MediaType.parse("text/plain"), type + "");
        RequestBody body = RequestBody.create(MediaType.parse("image/png"), file);

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().uploadKycPic(body, kyc_level, kyc_step, kyc_type), listener, context, new DaoConverter<CertificateDao, CertificateDao>() {
            @Override
            public CertificateDao convert(CertificateDao dao) throws Exception {
                return dao;
            }
        });
    }

    public static class CertificateDao extends ResultDao {

        public static class CertificateInfo {

            public String fullName;
            public String id;
        }

        public CertificateInfo certificateInfo;

        /**
         * Both getters need certificateInfo to be present. A reply without it makes them throw
         * NullPointerException.
         */
        public String getFullName() {
            return certificateInfo.fullName;
        }

        public String getId() {
            return certificateInfo.id;
        }
    }

}
