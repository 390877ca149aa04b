/*
 * Supplies a list of chat messages to a list view, one recycled row per message. setMessages
 * replaces the whole list and asks the view to redraw. getView reuses the holder tagged onto a
 * recycled row, or inflates a new row and tags it with a fresh holder. It then shows the
 * right-hand panel for the user's own messages and the left-hand one otherwise, and fills that
 * panel's info and text fields.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.privirex.app.R;
import com.privirex.app.protocol.privirex.common.model.ChatMessage;

import java.util.Collections;
import java.util.List;

public class ChatMessagesAdaptor extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount returns 0 until setMessages is called; setMessages keeps the
     * caller's list reference rather than a copy.
     */
    private List<ChatMessage> messages = Collections.emptyList();
    private LayoutInflater inflater = null;

    public ChatMessagesAdaptor(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setMessages(List<ChatMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id identifies a slot, not a message, and may point
        // to a different message after setMessages.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A recycled row already carries the holder it was tagged with when first inflated, so
        // each row binds its views only once.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.list_item_chat_message, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        ChatMessage message = (ChatMessage) getItem(position);
        // A null entry leaves the row showing whatever it held before it was recycled.
        if (message != null) {
            LinearLayout layout;

            // Both panels are set on every call because a recycled row may still show the other
            // side; a row reused from an own message for someone else's must hide the right panel
            // again.
            if (ChatMessage.isMine(message)) {
                holder.mLeft.setVisibility(View.GONE);
                holder.mRight.setVisibility(View.VISIBLE);
                layout = holder.mRight;
            } else {
                holder.mLeft.setVisibility(View.VISIBLE);
                holder.mRight.setVisibility(View.GONE);
                layout = holder.mLeft;
            }

            ((TextView)layout.findViewById(R.id.info)).setText(message.getUser().getName() + " " + message.getTime());
            ((TextView)layout.findViewById(R.id.message)).setText(message.getText());
        }

        return convertView;
    }

    static class ViewHolder {

        @Bind(R.id.left) LinearLayout mLeft;
        @Bind(R.id.right) LinearLayout mRight;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
