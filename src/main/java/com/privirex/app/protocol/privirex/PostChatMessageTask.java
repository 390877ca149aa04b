/*
 * Sends a chat message through the same postChatMessage call in one of two body shapes, then
 * passes the parsed PostResponseDao, with the new message id, to the listener. The first execute
 * builds a full Messages object from a MessageInfo. Its sender comes from the session uid and the
 * given role, and its timestamp is the current time in seconds. The second execute serializes a
 * DataDao to JSON and sends that string as the data of a content-only body.
 */
package com.privirex.app.protocol.privirex;

import android.content.Context;

import com.privirex.app.AppSession;
import com.privirex.app.protocol.privirex.common.dao.ResultDao;
import com.privirex.app.protocol.privirex.utils.DaoConverter;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.protocol.chat.enity.Info;
import com.privirex.app.protocol.chat.enity.MessageInfo;
import com.privirex.app.protocol.chat.enity.Messages;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class PostChatMessageTask {

    public static class PostResponseDao extends ResultDao {

        public String id;

        public String getId() {
            return this.id;
        }
    }

    public static void execute(final MessageInfo messageInfo,
                               final int fromRole, final int type, final OnTaskFinishedListener<PostResponseDao> listener,
                               final Context context) {
        Messages.UserDao userDao = new Messages.UserDao();
        // parseInt throws NumberFormatException if the session uid is null or not numeric, before
        // any request is made.
        userDao.id = Integer.parseInt(AppSession.getInstance().getUid());
        userDao.role = fromRole;
        userDao.avatar = messageInfo.getAvatar();

        Messages.ContentDao contentDao = new Messages.ContentDao();
        contentDao.type = type;
        contentDao.data = messageInfo.getContent();

        // Dividing milliseconds by 1000 gives Unix seconds, so 1700000000123 becomes 1700000000.
        Messages messages = new Messages(messageInfo.getMsgId(), userDao, contentDao,
            System.currentTimeMillis() / 1000);
        Gson gson = new Gson();
        String strData = gson.toJson(messages);

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), strData);

        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().postChatMessage(body), listener, context, new DaoConverter<PostResponseDao, PostResponseDao>() {
            @Override
            public PostResponseDao convert(PostResponseDao d) throws Exception {
                return d;
            }
        });
    }

    public static class DataDao {

        public String type;
        public Info extra;
        public String param;

        /**
         * The constructor takes param before extra, the reverse of the field order.
         */
        public DataDao(String type, String param, Info extra) {
            this.type = type;
            this.extra = extra;
            this.param = param;
        }
    }

    public static class PostData {

        public static class ContentDao {

            public int type;
            public String data;

            public ContentDao(int type, String data) {
                this.type = type;
                this.data = data;
            }
        }

        public ContentDao content;

        public PostData(ContentDao content) {
            this.content = content;
        }
    }

    public static void execute(
        final DataDao data,
        final int type,
        final OnTaskFinishedListener<PostResponseDao> listener,
        final Context context
    ) {
        Gson gson = new Gson();
        // The payload is serialized twice: DataDao becomes a JSON string that is embedded as a
        // string value. The body therefore looks like
        // {"content":{"type":1,"data":"{\"type\":...}"}}, with the inner JSON escaped.
        String strData = gson.toJson(data);
        PostData.ContentDao contentDao = new PostData.ContentDao(type, strData);
        PostData postData = new PostData(contentDao);
        Gson gson1 = new Gson();
        String unstrData = gson1.toJson(postData);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), unstrData);
        PrivirexClient.enqueue(PrivirexClient.getInstance().getApi().postChatMessage(body), listener, context, new DaoConverter<PostResponseDao, PostResponseDao>() {
            @Override
            public PostResponseDao convert(PostResponseDao d) throws Exception {
                return d;
            }
        });
    }
}
