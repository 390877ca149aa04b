/*
 * Read-only view over a chat message record. It formats the message time and tells whether the
 * current user sent it.
 */
package com.privirex.app.protocol.privirex.common.model;

import com.privirex.app.AppPreferences;
import com.privirex.app.protocol.privirex.common.dao.ChatMessageDao;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.FormatHelper;

public class ChatMessage {
    private final ChatMessageDao mDao;

    public ChatMessage(ChatMessageDao dao) {
        mDao = dao;
    }

    public String getId() {
        return mDao.id;
    }

    public String getText() {
        return mDao.content.data;
    }

    /**
     * Treats time as Unix seconds and renders it as a relative time-ago string.
     */
    public String getTime() {
        return AppUtils.formatTimeAgo(FormatHelper.fromUnixSeconds(mDao.time));
    }

    /**
     * Creates a new User wrapper on each call.
     */
    public User getUser() {
        return new User(mDao.user);
    }

    /**
     * True when the sender id equals the user id stored in AppPreferences. A null sender or sender
     * id throws.
     */
    static public boolean isMine(ChatMessage mMsg) {
        return mMsg.getUser().getId().equals(AppPreferences.getInstance().getUserId());
    }
}
