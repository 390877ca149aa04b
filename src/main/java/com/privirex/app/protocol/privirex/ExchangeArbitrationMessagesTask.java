/*
 * Pages through arbitration chat messages using before and after ids and a limit. The response is
 * a SignedDataDao. The converter first calls SignUtil.verifySignedData, then parses dao.signedData
 * with Gson into ChatMessagesDao and builds ChatMessage models in reverse order.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ChatMessageDao;
import com.privirex.app.protocol.privirex.common.dao.ChatMessagesDao;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.model.ChatMessage;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.SignUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class ExchangeArbitrationMessagesTask {
    public static void execute(String arbitrationId, String beforeId, String afterId, int limit, final OnTaskFinishedListener<List<ChatMessage>> listener, Context context) {
        Call<SignedDataDao> call = PrivirexClient.getInstance().getApi().exchangeArbitrationMessages(arbitrationId, beforeId, afterId, limit);
        PrivirexClient.enqueue(call, listener, context, new DaoConverter<SignedDataDao, List<ChatMessage>>() {
            @Override
            public List<ChatMessage> convert(SignedDataDao dao) throws Exception {
                // This runs before parsing, so an exception thrown here leaves convert before any
                // message is read.
                SignUtil.verifySignedData(dao);

                Gson gson = new Gson();
                ChatMessagesDao chatMessagesDao = gson.fromJson(dao.signedData, ChatMessagesDao.class);

                List<ChatMessage> chatMessages = new ArrayList<>();
                // messages is not null-checked, so a payload without it makes size() throw inside
                // convert. Adding at index 0 turns [a, b] into [b, a].
                for (int i = 0; i < chatMessagesDao.messages.size(); i++) {
                    ChatMessageDao chatMessageDao = chatMessagesDao.messages.get(i);
                    chatMessages.add(0, new ChatMessage(chatMessageDao));
                }

                return chatMessages;
            }
        });
    }
}
