/*
 * Builds a JSON description of the device, app, login state and a numeric purpose, posts it to the
 * customerService endpoint and hands the returned html string to the listener. execute calls
 * makeBody, wraps its output as an application/json body and enqueues the call with a converter
 * that keeps only ResponseDao.html. makeBody reads the login flag once and uses it both for the
 * access type and to decide whether the Android id and push token are included. The nested
 * RequestDao classes only give Gson the JSON shape.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.AppPreferences;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.push.PushManager2;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.AppTheme;
import com.privirex.app.util.LocaleUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;

public class CustomerServiceTask {
    /**
     * Values for purpose.id. They are public and not final, so reassigning one changes both what
     * callers send and what makeBody compares against.
     */
    public static int PURPOSE_ERROR_CODE = 0;
    public static int PURPOSE_FEEDBACK = 1;

    public static int PURPOSE_EXCHANGE_CUSTOMER_SERVICE = 2;
    public static int PURPOSE_EXCHANGE_APPLY_FOR_TRADER = 3;
    public static int PURPOSE_EXCHANGE_MESSAGE_FOR_TRADER = 4;
    public static int PURPOSE_EXCHANGE_CONTACT_TRADER = 5;

    public static int PURPOSE_CHAT = 6;

    public static int PURPOSE_EXCHANGE_CONTACT_REQUIREMENT_PROMULGATOR = 7;
    public static int PURPOSE_EXCHANGE_NEDD_KYC_VERIFY = 8;

    public static void execute(int purposeId, List<String> parameters, final OnTaskFinishedListener<String> listener, Context context) {
        String body = makeBody(purposeId, parameters);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), body);
        final Call<ResponseDao> call = PrivirexClient.getInstance().getApi().customerService(requestBody);
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<ResponseDao, String>() {
            @Override
            public String convert(ResponseDao dao) throws Exception {
                return dao.html;
            }
        });
    }

    public static String makeBody(int purposeId, List<String> parameters) {
        RequestDao requestDao = new RequestDao();
        AppPreferences appPreferences = AppPreferences.getInstance();
        boolean isLogin = appPreferences.isLoggedIn();

        // All four sub-objects are always created, so Gson writes each as an object even when it
        // has no set fields. Unset String and list fields are null and Gson omits them by default,
        // so a logged-in body carries push as {}.
        requestDao.access = new RequestDao.AccessDao();
        requestDao.client = new RequestDao.ClientDao();
        requestDao.push = new RequestDao.PushDao();
        requestDao.purpose = new RequestDao.PurposeDao();

        //access
        requestDao.access.type = isLogin ? 4 : 3;
        // Logged in gives type 4 and no id. Logged out gives type 3 with the Android id.
        if (!isLogin) {
            requestDao.access.id = AppUtils.getAndroidId();
        }

        //client
        requestDao.client.platform = "Android";
        requestDao.client.version = AppUtils.getVersionCode(PrivirexApplication.getAppContext());
        requestDao.client.osVersion = AppUtils.getAndroidVersion();
        requestDao.client.lang = LocaleUtils.toLanguageCode(appPreferences.getLanguageOfApp());
        requestDao.client.countryCode = AppUtils.getCountryCode();
        requestDao.client.deviceModel = AppUtils.getDeviceModel();
        // Theme is 0 only when the stored theme equals AppTheme.LIGHT. Every other stored value
        // maps to 1.
        requestDao.client.theme = appPreferences.getTheme().equals(AppTheme.LIGHT) ? 0 : 1;

        //push
        if (!isLogin) {
            requestDao.push.id = PushManager2.getToken();
        }

        //purpose
        requestDao.purpose.id = purposeId;
        // para is filled only for PURPOSE_ERROR_CODE with a non-null list. For any other purpose
        // the parameters are ignored and para stays null, so it is left out of the JSON.
        if (purposeId == PURPOSE_ERROR_CODE) {
            if (parameters != null) {
                requestDao.purpose.para = new ArrayList<>();
                requestDao.purpose.para.addAll(parameters);
            }
        }

        Gson gson = new Gson();
        return gson.toJson(requestDao);
    }


    public static class RequestDao {
        public AccessDao access;
        public ClientDao client;
        public PushDao push;
        public PurposeDao purpose;

        public static class AccessDao {
            public int type;
            public String id;
        }

        public static class ClientDao {
            public String platform;
            public String version;
            /**
             * edition is never set in makeBody, so it stays null and is omitted from the JSON.
             */
            public String edition;
            public String osVersion;
            public String lang;
            public String countryCode;
            public String deviceModel;
            public int theme;
        }

        public static class PushDao {
            public String id;
        }

        public static class PurposeDao {
            public int id;
            public List<String> para;
        }

    }

    public static class ResponseDao extends ResultDao {
        public String html;

    }

}
