/*
 * Shows the messages of one exchange order as a chat list and lets the user post a message when
 * the caller allows it. On open, loadMessages clears the shared messages list and fetches the
 * newest page. Only after that fetch returns is the top-scroll listener attached. From then on,
 * scrolling to the top prepends older pages, using the oldest loaded message's id as the boundary.
 * A successful send clears the input and runs loadMessages again from scratch.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privirex.app.customview.ChatMessagesAdaptor;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeOrderMessagesTask;
import com.privirex.app.protocol.privirex.ExchangeSendOrderMessageTask;
import com.privirex.app.protocol.privirex.common.model.ChatMessage;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.TopEndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public class ExchangeOrderMessagesActivity extends BaseActivity {
    private static final String EXTRA_CAN_SEND_MESSAGE = "can_send_message";

    private static final String EXTRA_ORDER_ID = "order_id";

    @Bind(R.id.list)
    ListView mListView;

    @Bind(R.id.message)
    EditText mMessage;

    @Bind(R.id.send)
    Button mSend;

    private ChatMessagesAdaptor chatAdapter;

    private View loadingHeader;

    private String orderId;

    private List<ChatMessage> messages = new ArrayList<>();

    /**
     * Fires when the user scrolls near the top. It does nothing while no message is loaded,
     * because the request needs an existing message id as its anchor.
     */
    private TopEndlessScrollListener scrollListener = new TopEndlessScrollListener() {
        @Override
        public boolean onLoadMore(int page, int totalItemsCount) {
            if (messages.size() > 0) {
                // Older pages are always inserted at index 0, so the first element is the oldest
                // message shown; its id bounds the request for the page before it.
                String firstId = messages.get(0).getId();
                loadingHeader.setVisibility(View.VISIBLE);

                ExchangeOrderMessagesTask.execute(orderId, firstId, null,
                    pageSize,
                    new OnTaskFinishedListener<List<ChatMessage>>() {
                        @Override
                        public void onTaskFinished(int resultCode, String detail,
                                List<ChatMessage> newMessages) {
                            if (Result.isFail(resultCode)) {
                                // Failed.
                                loadingHeader.setVisibility(View.GONE);
                                AppUtils.showToast(ExchangeOrderMessagesActivity.this, detail);
                            } else if (newMessages.size() <= 0) {
                                // All loaded.
                                loadingHeader.setVisibility(View.GONE);
                            } else {
                                messages.addAll(0, newMessages);
                                chatAdapter.setMessages(messages);
                                // List position 0 is the loading header, so selecting 1 puts the
                                // first data row at the top. That row is the oldest of the newly
                                // prepended messages.
                                mListView.setSelection(1);
                            }
                        }
                    }, null);
            }
            return true;
        }
    };

    /**
     * Used by both the first load and every older-page request. The anonymous listener above reads
     * it only when onLoadMore runs, by which time this initializer has set it to 20.
     */
    private int pageSize = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_order_messages);
        AppUtils.setupToolbar(this, R.string.title_activity_exchange_order_messages, true);
        ButterKnife.bind(this);

        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);
        // Defaults to true when the caller left the extra out, so the input row is shown.
        boolean canSendMessage = getIntent().getBooleanExtra(EXTRA_CAN_SEND_MESSAGE, true);

        chatAdapter = new ChatMessagesAdaptor(this);

        // The header must be added before setAdapter, which ListView requires on older platform
        // versions. It starts hidden until a fetch begins.
        loadingHeader = getLayoutInflater().inflate(
            R.layout.list_header_chat_message_loading, null);
        mListView.addHeaderView(loadingHeader);
        loadingHeader.setVisibility(View.GONE);
        // In normal transcript mode the list scrolls to the newest row on data changes, but only
        // when it was already showing the bottom.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);

        mListView.setAdapter(chatAdapter);

        if (canSendMessage) {
            mSend.setVisibility(View.VISIBLE);
            mMessage.setVisibility(View.VISIBLE);
        } else {
            mSend.setVisibility(View.GONE);
            mMessage.setVisibility(View.GONE);
        }

        loadMessages();

    }

    private void loadMessages() {
        // Detaching the scroll listener stops onLoadMore from firing while the list is being
        // cleared and reloaded. The callback reattaches it whether the fetch fails, returns
        // nothing or succeeds.
        mListView.setOnScrollListener(null);
        loadingHeader.setVisibility(View.VISIBLE);
        messages.clear();
        chatAdapter.setMessages(messages);
        ExchangeOrderMessagesTask.execute(orderId, null, null, pageSize,
            new OnTaskFinishedListener<List<ChatMessage>>() {
                @Override
                public void onTaskFinished(int resultCode, String detail,
                        List<ChatMessage> newMessages) {
                    mListView.setOnScrollListener(scrollListener);
                    if (Result.isFail(resultCode)) {
                        // Failed.
                        loadingHeader.setVisibility(View.GONE);
                        AppUtils.showToast(ExchangeOrderMessagesActivity.this, detail);
                    } else if (newMessages.size() <= 0) {
                        // All loaded.
                        loadingHeader.setVisibility(View.GONE);
                    } else {
                        // messages now refers to the returned list, so later prepends in
                        // onLoadMore are made to that same list object.
                        messages = newMessages;
                        chatAdapter.setMessages(messages);
                    }
                }
            }, null);
    }

    @OnClick(R.id.send)
    public void onSendClick() {
        String text = mMessage.getText().toString();
        // An empty message is rejected with a toast, and no request is sent.
        if (AppUtils.isEmpty(text)) {
            AppUtils.showToast(this, R.string.msg_chat_message_can_not_none);
        } else {
            ExchangeSendOrderMessageTask.execute(orderId, text,
                    new OnTaskFinishedListener<Void>() {
                @Override
                public void onTaskFinished(int resultCode, String detail, Void result) {
                    if (Result.isFail(resultCode)) {
                        // Failed.
                        AppUtils.showToast(ExchangeOrderMessagesActivity.this, detail);
                    } else {
                        // After a successful send, the whole list is reloaded from the newest page
                        // so the new message appears.
                        mMessage.setText("");
                        loadMessages();
                    }
                }
            }, this);
        }
    }
    /**
     * Launches the screen for one order; canSendMessage controls whether the input and send button
     * are visible.
     */
    public static void start(Context from, String orderId, boolean canSendMessage) {
        Intent intent = new Intent(from, ExchangeOrderMessagesActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_CAN_SEND_MESSAGE, canSendMessage);
        from.startActivity(intent);
    }
}
