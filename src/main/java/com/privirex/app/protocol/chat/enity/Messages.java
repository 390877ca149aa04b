/*
 * Plain chat message model: an id, time, send state and message type, plus a nested sender record
 * (UserDao) and payload record (ContentDao). ContentData pairs a type and parameter id with an
 * Info card. The user accessors and toString dereference user and content directly, so they throw
 * NullPointerException on a message built with the no-arg constructor until both are assigned.
 */
package com.privirex.app.protocol.chat.enity;

public class Messages {

    public int messageType;
    public ContentDao content;
    public int sendState;// 发送的状态
    public long time; //消息的时间
    public UserDao user; //消息的需要的个人信息
    public String id; //消息的ID

    public Messages() {
    }

    /**
     * sendState and messageType are left at their default of 0.
     */
    public Messages(String id, Messages.UserDao user, Messages.ContentDao content, long time) {
        this.id = id;
        this.user = user;
        this.content = content;
        this.time = time;
    }

    public Messages.ContentDao getContent() {
        return content;
    }


    public int getUserId() {
        return user.id;
    }

    public String getUserName() {
        return user.name;
    }

    public String getUserAvatar() {
        return user.avatar;
    }

    public long getMessageTime() {

        return time;
    }

    public void setMessageTime(long messageTime) {
        this.time = messageTime;
    }

    public String getMsgId() {
        return id;
    }

    public void setMsgId(String msgId) {

        this.id = msgId;
    }

    /**
     * Writes into the UserDao object itself, so every message sharing that instance sees the new
     * id.
     */
    public void setUserId(int senderId) {
        user.id = senderId;
    }

    @Override
    public String toString() {
        return "MessageInfo{" +
                "type=" + content.type +
                ", content='" + content + '\'' +
                ", sendState=" + sendState +
                ", time='" + time + '\'' +
                ", header='" + user.avatar + '\'' +
                ", voiceTime=" + time +
                ", msgId='" + id + '\'' +
                '}';
    }

    public static class UserDao {
        public int id;
        public String name;
        public String avatar;
        public int role;
        public int verified;
    }

    public static class ContentDao {
        public int type;
        public String data;
    }

    /**
     * Carries a card's type, parameter id and Info; the field name param_id matches the key that
     * Info reads.
     */
    public static class ContentData {
        public String type;
        public String param_id;
        public Info extra;

        public ContentData(String type, String id, Info extra) {
            this.type = type;
            this.param_id = id;
            this.extra = extra;
        }
    }
}
