/*
 * Loads one page of an order's chat messages, paged by afterId, direction and limit. The signed
 * response is verified, parsed into ChatMessagesDao, and each entry becomes a ChatMessage.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.protocol.privirex.common.dao.ChatMessagesDao;
import com.privirex.app.protocol.privirex.common.dao.SignedDataDao;
import com.privirex.app.protocol.privirex.common.model.ChatMessage;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.SignUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ExchangeOrderMessagesTask {
    public static void execute(String orderId, String afterId, String direction, int limit,
                               OnTaskFinishedListener<List<ChatMessage>> listener, Context context) {
        PrivirexClient.enqueue(
                PrivirexClient.getInstance().getApi().exchangeOrderMessages(orderId, afterId, direction, limit),
                listener,
                context,
                new DaoConverter<SignedDataDao, List<ChatMessage>>() {
                    @Override
                    public List<ChatMessage> convert(SignedDataDao dao) throws Exception {
                        // Parsing starts only after verifySignedData returns; an exception there
                        // ends the conversion.
                        SignUtil.verifySignedData(dao);

                        ChatMessagesDao obj = new Gson().fromJson(dao.signedData, ChatMessagesDao.class);

                        List<ChatMessage> result = new ArrayList<>();
                        // Each message is inserted at index 0, which reverses the server's order.
                        // For example, messages [a, b, c] come out as [c, b, a].
                        for (int i = 0; i < obj.messages.size(); ++i) {
                            result.add(0, new ChatMessage(obj.messages.get(i)));
                        }
                        return result;
                    }
                }
        );
    }
}
