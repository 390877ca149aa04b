/*
 * Renders an outgoing link card in the chat list, with an indicator for the message's send state.
 * The constructor inflates item_chat_link_send and binds the annotated fields. setData first sets
 * or hides the tip line. It then either fills the card and wires the click to the adapter's
 * listener, or clears and hides the card. Finally it maps the send state onto the progress bar and
 * the failure icon.
 */
package com.privirex.app.protocol.chat.holder;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.privirex.app.R;
import com.privirex.app.protocol.chat.adapter.ChatAdapter;
import com.privirex.app.protocol.chat.enity.MessageInfo;
import com.privirex.app.protocol.chat.widget.BubbleLinearLayout;
import com.privirex.app.util.AppUtils;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.makeramen.roundedimageview.RoundedImageView;

public class ChatSendLinkHolder extends BaseViewHolder<MessageInfo> {
    @Bind(R.id.chat_item_header)
    RoundedImageView chatItemHeader;
    @Bind(R.id.image)
    ImageView image;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.content)
    TextView content;
    @Bind(R.id.layout)
    LinearLayout mLayout;
    @Bind(R.id.chat_item_layout_content)
    BubbleLinearLayout chatItemLayoutContent;
    @Bind(R.id.chat_item_layout)
    RelativeLayout chatItemLayout;
    @Bind(R.id.chat_item_fail)
    ImageView chatItemFail;
    @Bind(R.id.chat_item_progress)
    ProgressBar chatItemProgress;
    @Bind(R.id.tip)
    TextView tip;

    private Handler handler;

    private ChatAdapter.onItemClickListener onItemClickListener;


    public ChatSendLinkHolder(ViewGroup parent, ChatAdapter.onItemClickListener onItemClickListener, Handler handler) {
        super(parent, R.layout.item_chat_link_send);
        // Binding must happen before setData runs, or every annotated field is still null.
        ButterKnife.bind(this, itemView);
        this.onItemClickListener = onItemClickListener;
        this.handler = handler;
    }

    @Override
    public void setData(final MessageInfo data) {
        // The tip is handled on every bind because a reused holder could otherwise keep the
        // previous message's tip.
        if (!AppUtils.isEmpty(data.getTip())) {
            tip.setText(data.getTip());
            tip.setVisibility(View.VISIBLE);
        } else {
            tip.setVisibility(View.GONE);
        }
        // A null title hides the bubble and clears its contents and click listener. The send state
        // is still applied below.
        if (data.getTitle() != null) {
            Glide.with(getContext()).load(data.getAvatar()).into(chatItemHeader);
            if (!AppUtils.isEmpty(data.getImageUrl())) {
                // A null or empty image URL falls back to the fixed default picture.
                Glide.with(getContext()).load(data.getImageUrl()).into(image);
            } else {
                Glide.with(getContext()).load("https://cdn.example/app/link.png").into(image);
            }
            title.setText(data.getTitle());
            content.setText(data.getContent());
            chatItemLayoutContent.setVisibility(View.VISIBLE);
            chatItemLayoutContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The data position is taken at click time, so the listener receives the index
                    // of the item the holder currently shows.
                    onItemClickListener.onOrderItemClick(getDataPosition());
                }
            });
        } else {
            // Unlike the incoming card, the avatar is still loaded when there is no title. The
            // image and texts are blanked, so a later title-bearing bind starts from empty views.
            Glide.with(getContext()).load(data.getAvatar()).into(chatItemHeader);
            image.setImageDrawable(null);
            title.setText(null);
            content.setText(null);
            chatItemLayoutContent.setVisibility(View.GONE);
            chatItemLayoutContent.setOnClickListener(null);
        }

        // show the progress or failure indicator according to the send state
        switch (data.getSendState()) {
            // State 3 shows the progress bar and hides the failure icon.
            case 3:
                chatItemProgress.setVisibility(View.VISIBLE);
                chatItemFail.setVisibility(View.GONE);
                break;
            // State 4 shows only the failure icon.
            case 4:
                chatItemProgress.setVisibility(View.GONE);
                chatItemFail.setVisibility(View.VISIBLE);
                break;
            // State 5 hides both indicators.
            case 5:
                chatItemProgress.setVisibility(View.GONE);
                chatItemFail.setVisibility(View.GONE);
                break;
            // Any other state changes neither indicator, so both keep the visibility they had
            // before this bind.
            default:
                break;
        }
    }
}
