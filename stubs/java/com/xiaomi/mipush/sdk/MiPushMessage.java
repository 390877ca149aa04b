/*
 * Stand-in for the Mi push SDK's message (see MiPushClient): the fields the receiver reads.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

public class MiPushMessage implements Serializable {
    private final int notifyId;
    private final String title;
    private final String content;
    private final Map<String, String> extra;

    /**
     * Four fields, fixed here; the Mi push SDK's message has more, with setters.
     */
    public MiPushMessage(int notifyId, String title, String content, Map<String, String> extra) {
        this.notifyId = notifyId;
        this.title = title;
        this.content = content;
        this.extra = extra;
    }

    public int getNotifyId() {
        return notifyId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
