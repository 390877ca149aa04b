/*
 * Wraps a list of chat message records under a single messages field.
 */
package com.privirex.app.protocol.privirex.common.dao;

import java.util.List;

public class ChatMessagesDao {
    public List<ChatMessageDao> messages;
}
