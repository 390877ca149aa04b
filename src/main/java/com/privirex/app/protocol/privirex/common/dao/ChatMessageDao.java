/*
 * Raw chat message record with id, sender, time and content; ChatMessage reads time as Unix
 * seconds.
 */
package com.privirex.app.protocol.privirex.common.dao;

public class ChatMessageDao {
    public String id;
    public UserDao user;
    public int time;
    public ContentDao content;
}
