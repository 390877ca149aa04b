/*
 * Fetches the chat messages for one order and time slot and hands the parsed ChatDao to the
 * listener. execute queues the call through PrivirexClient with a converter that returns the
 * response unchanged.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.chat.enity.Messages;

import java.util.List;

public class GetChatMessagesTask {

    public ChatDao chatDao;

    public static class ChatDao extends ResultDao {

        public List<Messages> messages;

        public List<Messages> getMessages() {
            return this.messages;
        }
    }

    //获取聊天消息
    public static void execute(final String access_token, final String order_id, final int timeslot, final OnTaskFinishedListener<ChatDao> listener, final Context context) {
        // The identity converter means the listener receives exactly the deserialized response
        // object.
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().getChatMessages(access_token, order_id, timeslot), listener, context, new DaoConverter<ChatDao, ChatDao>() {
            @Override
            public ChatDao convert(ChatDao d) throws Exception {
                return d;
            }
        });
    }

}
