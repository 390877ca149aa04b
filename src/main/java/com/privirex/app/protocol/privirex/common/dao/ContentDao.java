/*
 * Message content as a numeric type plus a string payload; ChatMessage reads only data.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class ContentDao {
    public int type;
    public String data;

    public ContentDao(int type, String data) {
        this.type = type;
        this.data = data;
    }
}
