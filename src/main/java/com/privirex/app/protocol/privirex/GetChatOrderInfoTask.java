/*
 * Requests the title, content and image of a chat order. execute packs the order id and coin into
 * a JSON object and encodes it with AppUtils.encodeParam. It then sends it with the access token
 * and locale through PrivirexClient, and the parsed GetChatDao reaches the listener unchanged.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.google.gson.Gson;

public class GetChatOrderInfoTask {

    public GetChatDao getChatDao;

    public static class ParamDao {
        public String id;
        public String coin;
    }

    public static class GetChatDao extends ResultDao {

        public static class InfoDao {
            public String title;
            public String content;
            public String image;
        }

        public InfoDao info;

        /**
         * Each getter dereferences info directly, so use them only when the response carried an
         * info object.
         */
        public String getTitle() {
            return this.info.title;
        }

        public String getContent() {
            return this.info.content;
        }

        public String getImage() {
            return this.info.image;
        }
    }

    public static void execute(final String coin, final String access_token, final String order_id, final String locale, final OnTaskFinishedListener<GetChatDao> listener, final Context context) {
        // For example, order_id "A1" and coin "BTC" serialize to {"id":"A1","coin":"BTC"} before
        // encoding.
        ParamDao paramDao = new ParamDao();
        paramDao.id = order_id;
        paramDao.coin = coin;
        Gson gson = new Gson();
        String param = gson.toJson(paramDao);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().getOrderInfo(access_token, locale, AppUtils.encodeParam(param)), listener, context, new DaoConverter<GetChatDao, GetChatDao>() {
            @Override
            public GetChatDao convert(GetChatDao d) throws Exception {
                return d;
            }
        });
    }
}
