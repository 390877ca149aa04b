/*
 * Fetches the chat list from the server and turns each entry into a flat Chat row. execute sends
 * the request through PrivirexClient.enqueue, and its converter builds a ChatList from the parsed
 * ChatListDao. ChatList then copies each chat's id, its first user, its last message and its urmc
 * counter into an immutable Chat, in server order.
 */
package com.privirex.app.protocol.privirex;

import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.common.dao.UserDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.FormatHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;

public class ChatListTask {

    public static void execute(final OnTaskFinishedListener<ChatList> listener) {
        Call<ChatListTask.ChatListDao> call = PrivirexClient.getInstance().getApi().chatList();
        DaoConverter<ChatListDao, ChatList> converter = new DaoConverter<ChatListDao, ChatList>() {
            @Override
            public ChatList convert(ChatListDao dao) throws Exception {
                return new ChatList(dao);
            }
        };
        // A null context means enqueue shows no progress dialog. Any exception thrown by the
        // ChatList constructor is caught in enqueue and reported as a conversion failure with a
        // null model.
        PrivirexClient.enqueue(call, listener, null, converter);
    }
    /**
     * Gson parses the list response into this type, so JSON keys must match these field names as
     * written, including the short ones such as lm and urmc.
     */
    public static class ChatListDao extends ResultDao {
        public List<ChatsDao> chats;

        public static class ChatsDao {
            public String id;

            public LmDao lm;

            public int urmc;

            public List<UserDao> users;

            public static class LmDao {
                public String content;

                public int time;
            }
        }
    }

    public static class ChatList{
        ChatListDao mDao;
        List<Chat> mChats;
        public ChatList(ChatListDao dao){
            mDao = dao;
            this.mChats = new ArrayList<>();
            int size = dao.chats.size();
            for (int i = 0; i < size; i++) {
                ChatListDao.ChatsDao subDao = mDao.chats.get(i);
                // Only the first entry of users is read. A chat with an empty users list or a null
                // lm, or a null chats list, throws here and the whole list fails to convert.
                // lm.time is passed to FormatHelper.fromUnixSeconds to produce the Date stored in
                // the row.
                Chat chat =new Chat(subDao.id,
                        subDao.users.get(0).id,
                        subDao.users.get(0).name,
                        subDao.users.get(0).avatar,
                        subDao.lm.content,
                        FormatHelper.fromUnixSeconds(subDao.lm.time),
                        subDao.urmc);
                mChats.add(chat);
            }
        }
        public int size() {
            return getChats().size();
        }

        public Chat get(int pos) {
            return getChats().get(pos);
        }

        /**
         * Returns the internal list itself, not a copy, so size() and get() reflect any change a
         * caller makes to it.
         */
        public final List<Chat> getChats() {
            return mChats;
        }
    }

    public static class Chat {
        public final String chatId;

        public final String userId;

        public final String userName;

        public final String avatar;

        public final String lastMessage;

        public final Date time;

        public final int urmc;

        public Chat(String chatId, String userId, String userName, String avatar, String lastMessage, Date time, int urmc) {
            this.chatId = chatId;
            this.userId = userId;
            this.userName = userName;
            this.lastMessage = lastMessage;
            this.time = time;
            this.urmc = urmc;
            this.avatar = avatar;
        }
    }
}
