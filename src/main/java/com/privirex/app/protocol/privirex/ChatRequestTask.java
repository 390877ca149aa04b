/*
 * Builds the JSON request that opens a chat or customer service session and posts it to the chat
 * request endpoint, passing the returned html string to the listener. executeForChat and
 * executeForCustomerService choose the parameter list and target type for a purpose. execute
 * serializes the body through makeBody and sends it with PrivirexClient.enqueue, and the converter
 * keeps only the html field. makeBody reads login state, app preferences, device data and the push
 * token at the moment it is called.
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

public class ChatRequestTask {
    /**
     * Values sent as target.type. TARGET_TYPE_NULL is never sent itself; it only tells makeBody to
     * leave the target fields unset.
     */
    static public int TARGET_TYPE_NULL = -1;
    static public int TARGET_TYPE_CHAT_ID = 0;
    static public int TARGET_TYPE_USER_ID = 1;

    /**
     * Purpose codes, sent unchanged as purpose.id.
     */
    static public int PURPOSE_ERROR_CODE =0;
    static public int PURPOSE_FEEDBACK =1;
    static public int PURPOSE_EXCHANGE_CUSTOMER_SERVICE =2;
    static public int PURPOSE_EXCHANGE_APPLY_FOR_TRADER =3;
    static public int PURPOSE_EXCHANGE_ORDER_MESSAGE =4;
    static public int PURPOSE_EXCHANGE_TRADER_CHAT =5;
    static public int PURPOSE_GENERAL_CHAT =6;
    static public int PURPOSE_EXCHANGE_DEMANDER_CHAT =7;
    static public int PURPOSE_EXCHANGE_KYC_VERIFY =8;

    public static void executeForChat(int purpose, String targetId, final String orderId, final OnTaskFinishedListener<String> listener, final Context context) {
        // Only four purposes are handled here. Any other value falls through every branch, so no
        // request is made and the listener is never called. Order-message and demander chats send
        // the order id as the only parameter and address the other user by user id. Trader chat
        // sends no parameters, and general chat addresses an existing chat by chat id.
        if (purpose == PURPOSE_EXCHANGE_ORDER_MESSAGE) {
            execute(purpose, new ArrayList<String>() {
                {
                    add(orderId);
                }
            }, TARGET_TYPE_USER_ID, targetId, listener, context);
        } else if (purpose == PURPOSE_EXCHANGE_TRADER_CHAT) {
            execute(purpose, null, TARGET_TYPE_USER_ID, targetId, listener, context);
        } else if (purpose == PURPOSE_GENERAL_CHAT) {
            execute(purpose, null, TARGET_TYPE_CHAT_ID, targetId, listener, context);
        } else if (purpose == PURPOSE_EXCHANGE_DEMANDER_CHAT) {
            execute(purpose, new ArrayList<String>() {
                {
                    add(orderId);
                }
            }, TARGET_TYPE_USER_ID, targetId, listener, context);
        }
    }

    public static void executeForCustomerService(int purpose, List<String>paras, final OnTaskFinishedListener<String> listener, final Context context) {
        // Customer service requests carry no target, so only purpose and paras vary between them.
        execute(purpose,paras, TARGET_TYPE_NULL, null, listener, context);
    }

    //for chat and customer service
    public static void execute(int purpose,List<String>paras, final int targetType, final String target, final OnTaskFinishedListener<String> listener, final Context context) {
        // The body is sent as application/json text that is already serialized, so the Retrofit
        // Gson converter does not touch it.
        String bodyString = makeBody(purpose, paras,targetType, target);
        RequestBody body =
                RequestBody.create(
                        MediaType.parse("application/json"), bodyString);

        Call<ResponseDao> call = PrivirexClient.getInstance().getApi().chatRequest(body);
        DaoConverter<ResponseDao, String> converter = new DaoConverter<ResponseDao, String>() {
            @Override
            public String convert(ResponseDao dao) throws Exception {
                return dao.html;
            }
        };
        // A non-null context makes enqueue show a progress dialog while the call runs. The
        // listener gets dao.html only when the response reports data; otherwise the model is null.
        PrivirexClient.enqueue(call, listener, context, converter);
    }

    /**
     * For a logged-in user, PURPOSE_GENERAL_CHAT and the light theme, new Gson() leaves out null
     * fields, so the body looks roughly like
     * {"access":{"type":4},"client":{"platform":"Android",...,"theme":0},"push":{},"purpose":{"id":6},"target":{"id":target,"type":0}}.
     */
    static public String makeBody(int purposeId, List<String> paras, final int targetType, final String target) {
        RequestDao dao = new RequestDao();
        boolean loggedIn = AppPreferences.getInstance().isLoggedIn();

        dao.access = new RequestDao.AccessDao();
        dao.client = new RequestDao.ClientDao();
        dao.push = new RequestDao.PushDao();
        dao.purpose = new RequestDao.PurposeDao();
        dao.target = new RequestDao.TargetDao();
        // Logged-out requests identify the device by Android id here and by push token below.
        // Logged-in requests send neither, leaving access.id and push.id null, so Gson omits them.
        dao.access.type = loggedIn ? RequestDao.AccessDao.TYPE_LOGGED_IN : RequestDao.AccessDao.TYPE_NON_LOGGED_IN;
        if (!loggedIn) {
            dao.access.id = AppUtils.getAndroidId();
        }
        dao.client.platform = "Android";
        dao.client.version = AppUtils.getVersionCode(PrivirexApplication.getAppContext());
        dao.client.osVersion = AppUtils.getAndroidVersion();
        dao.client.lang = LocaleUtils.toLanguageCode(AppPreferences.getInstance().getLanguageOfApp());
        dao.client.countryCode = AppUtils.getCountryCode();
        dao.client.deviceModel = AppUtils.getDeviceModel();
        // Any theme other than AppTheme.LIGHT maps to THEME_DARK.
        dao.client.theme = AppPreferences.getInstance().getTheme().equals(AppTheme.LIGHT) ? RequestDao.ClientDao.THEME_LIGHT : RequestDao.ClientDao.THEME_DARK;

        if (!loggedIn) {
            dao.push.id = PushManager2.getToken();
        }
        dao.purpose.id = purposeId;
        // The entries are copied into a fresh ArrayList, so Gson serializes a plain list rather
        // than the caller's list object, such as the anonymous subclasses built in executeForChat.
        // A null paras leaves para unset and absent from the JSON.
        if(paras!=null) {
            dao.purpose.para = new ArrayList<>();
            dao.purpose.para.addAll(paras);
        }
        // With TARGET_TYPE_NULL the target object is still created and serialized, but its fields
        // keep their defaults.
        if (targetType != TARGET_TYPE_NULL) {
            dao.target.type = targetType;
            dao.target.id = target;
        }

        return new Gson().toJson(dao);
    }




    /**
     * Only html is read from this response, by the converter in execute.
     */
    public static class ResponseDao extends ResultDao {
        public String html;
    }
    public static class RequestDao {
        public AccessDao access;
        public ClientDao client;
        public PushDao push;
        public PurposeDao purpose;
        public TargetDao target;

        /**
         * The two values makeBody puts in access.type, chosen by login state alone.
         */
        public static class AccessDao {
            public static final int TYPE_NON_LOGGED_IN = 3;
            public static final int TYPE_LOGGED_IN = 4;

            public String id;

            public int type;
        }

        public static class ClientDao {

            /**
             * Values for client.theme. makeBody sends THEME_LIGHT only for AppTheme.LIGHT.
             */
            public static final int THEME_LIGHT = 0;
            public static final int THEME_DARK = 1;
            public String countryCode;

            public String deviceModel;

            public String edition;

            public String lang;

            public String osVersion;

            public String platform;

            public int theme;

            public String version;
        }

        public static class PushDao {
            public String id;
        }

        public static class PurposeDao {
            public int id;

            public List<String> para;
        }

        public static class TargetDao {
            public String id;

            public int type;
        }
    }
}
