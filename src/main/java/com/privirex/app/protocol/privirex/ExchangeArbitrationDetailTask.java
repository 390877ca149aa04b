/*
 * Loads one arbitration: its reason, initiating user and chat messages. The converter wraps the
 * response in ExchangeArbitrationDetail, whose constructor converts the messages into ChatMessage
 * models once, in reverse order. The call is enqueued with a null Context.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.privirex.common.dao.ChatMessageDao;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.common.dao.UserDao;
import com.privirex.app.protocol.privirex.common.model.ChatMessage;
import com.privirex.app.protocol.privirex.common.model.User;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ExchangeArbitrationDetailTask {
    public static void execute(String arbitrationId, final OnTaskFinishedListener<ExchangeArbitrationDetail> listener) {
        Call<ExchangeArbitrationDetailDao> call = PrivirexClient.getInstance().getApi().exchangeArbitrationDetail(arbitrationId);
        PrivirexClient.enqueue(call, listener, null, new DaoConverter<ExchangeArbitrationDetailDao, ExchangeArbitrationDetail>() {

            @Override
            public ExchangeArbitrationDetail convert(ExchangeArbitrationDetailDao dao) throws Exception {
                return new ExchangeArbitrationDetail(dao);
            }
        });
    }

    public static class ExchangeArbitrationDetailDao extends ResultDao {
        public String reason;
        public UserDao initUser;
        public List<ChatMessageDao> messages;
    }


    public static class ExchangeArbitrationDetail extends ResultDao {
        private final ExchangeArbitrationDetailDao mDao;
        private List<ChatMessage> mMessages = new ArrayList<>();

        public ExchangeArbitrationDetail(ExchangeArbitrationDetailDao dao) {
            this.mDao = dao;

            if (mDao.messages != null && mDao.messages.size() > 0) {
                for (int i = 0; i < mDao.messages.size(); i++) {
                    ChatMessageDao chatMessageDao = mDao.messages.get(i);
                    // Inserting at index 0 reverses the server order, so [a, b, c] becomes [c, b,
                    // a]. Each insert shifts the list, so the cost grows with the square of the
                    // message count.
                    mMessages.add(0, new ChatMessage(chatMessageDao));
                }
            }
        }

        /**
         * A new User is built from initUser on every call, so repeated calls return distinct
         * objects.
         */
        public User getInitUser() {
            return new User(mDao.initUser);
        }

        public String getReason() {
            return mDao.reason;
        }

        public List<ChatMessage> getMessages() {
            return mMessages;
        }
    }
}
