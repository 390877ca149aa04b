package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ExchangeOrderBasicDao;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.dao.TodoStatDao;
import com.privirex.app.protocol.privirex.common.model.ExchangeOrderBasic;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.SignUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ExchangeOrdersTask {
    public static void execute(int role, String phase, String afterId, int limit, String direction,
                               OnTaskFinishedListener<ExchangeOrders> listener, Context context) {
        PrivirexClient.enqueue(
                PrivirexClient.getInstance().getApi().exchangeGetOrders(role, phase, afterId, limit, direction),
                listener,
                context,
                new DaoConverter<SignedDataDao, ExchangeOrders>() {
                    @Override
                    public ExchangeOrders convert(SignedDataDao dao) throws Exception {
                        // Parsing happens only after verifySignedData returns; an exception there
                        // aborts the conversion.
                        SignUtil.verifySignedData(dao);
                        ExchangeOrdersDao obj = new Gson().fromJson(dao.signedData, ExchangeOrdersDao.class);

                        List<ExchangeOrderBasic> orders = new ArrayList<>();
                        for (int i = 0; i < obj.orders.size(); ++i) {
                            orders.add(new ExchangeOrderBasic(obj.orders.get(i)));
                        }

                        return new ExchangeOrders(orders, obj.todoStat.order, obj.todoStat.message);
                    }
                });
    }

    public static class ExchangeOrdersDao {
        public List<ExchangeOrderBasicDao> orders;
        public TodoStatDao todoStat;
    }

    /**
     * Holds the converted page and the pending order and message counts. The list passed in is
     * stored as is, not copied.
     */
    public static class ExchangeOrders {
        private List<ExchangeOrderBasic> mOrders;
        private int mOrderCount;
        private int mMessageCount;

        public ExchangeOrders(List<ExchangeOrderBasic> orders, int orderCount, int messageCount) {
            mOrders = orders;
            mOrderCount = orderCount;
            mMessageCount = messageCount;
        }

        public List<ExchangeOrderBasic> getOrders() {
            return mOrders;
        }

        public int getOrderCount() {
            return mOrderCount;
        }

        public int getMessageCount() {
            return mMessageCount;
        }
    }
}
