/*
 * Posts a sign value for a license id. execute wraps both ints in a PostDao, Gson turns it into a
 * JSON object with "id" and "sign" keys, and the body goes to postSignLicense; the listener
 * receives the plain ResultDao.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostSignLicenseTask {

    public static void execute(int id, int sign, OnTaskFinishedListener<ResultDao> listener, Context context) {
        PostDao dao = new PostDao(id, sign);
        Gson gson = new Gson();
        String data = gson.toJson(dao);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), data);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().postSignLicense(body), listener, context, null);
    }

    /**
     * Gson writes these field names as the JSON keys, so renaming a field changes the request.
     */
    public static class PostDao {

        public int id;
        public int sign;

        public PostDao(int id, int sign) {
            this.id = id;
            this.sign = sign;
        }
    }
}
