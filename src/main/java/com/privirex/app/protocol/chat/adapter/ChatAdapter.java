package com.privirex.app.protocol.chat.adapter;

/**
 * Adapter side of the chat rows. The link rows report a tap on their bubble through
 * onItemClickListener, with the data position of the tapped message.
 */
public class ChatAdapter {

    public interface onItemClickListener {
        void onOrderItemClick(int position);
    }
}
