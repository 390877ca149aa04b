package com.privirex.app.protocol.chat.enity;

/**
 * One chat message as a chat row shows it: the sender's avatar, a link card (title, content,
 * image), an optional tip line under the bubble, and for outgoing messages the send state
 * (3 sending, 4 failed, 5 sent).
 */
public class MessageInfo {

    private String msgId;
    private String avatar;
    private String title;
    private String content;
    private String imageUrl;
    private String tip;
    private int sendState;

    public MessageInfo(String msgId, String avatar, String title, String content, String imageUrl,
                       String tip, int sendState) {
        this.msgId = msgId;
        this.avatar = avatar;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.tip = tip;
        this.sendState = sendState;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTip() {
        return tip;
    }

    public int getSendState() {
        return sendState;
    }
}
