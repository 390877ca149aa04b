/*
 * Shows the initiator, reason and message thread of the arbitration for the order id passed in the
 * launch intent, and lets the user post to it. onCreate wires the views and a hidden loading
 * header, then loadDetail fills the header fields and replaces the shared messages list. Once that
 * response arrives, loadDetail attaches the top-scroll listener, which prepends older pages to the
 * same list using its first message as the anchor. A successful send clears the input and calls
 * loadDetail again, so the thread is refetched rather than the new message being appended locally.
 */
package com.privirex.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privirex.app.customview.ChatMessagesAdaptor;
import com.privirex.app.protocol.Result;
import com.privirex.app.protocol.privirex.ExchangeArbitrationDetailTask;
import com.privirex.app.protocol.privirex.ExchangeArbitrationMessagesTask;
import com.privirex.app.protocol.privirex.ExchangeSendArbitrationMessageTask;
import com.privirex.app.protocol.privirex.common.model.ChatMessage;
import com.privirex.app.protocol.privirex.utils.OnTaskFinishedListener;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.BaseActivity;
import com.privirex.app.util.TopEndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Arbitration of one exchange order: who started it and why (ExchangeArbitrationDetailTask), and
 * its message thread. Older messages are fetched page by page when the list is scrolled to the top
 * (ExchangeArbitrationMessagesTask); a message is posted with ExchangeSendArbitrationMessageTask.
 * Built like ExchangeOrderMessagesActivity.
 */
public class ExchangeArbitrationDetailActivity extends BaseActivity {
    /**
     * Intent extra key written by start and read in onCreate; both must use this constant.
     */
    private static final String EXTRA_ORDER_ID = "order_id";

    private ListView mListView;
    private EditText mMessage;
    private TextView mInitiator;
    private TextView mReason;

    private ChatMessagesAdaptor chatAdapter;

    private View loadingHeader;

    /**
     * Key of every task in this screen. It is null if the activity is started without the extra,
     * because getStringExtra returns null for a missing key.
     */
    private String orderId;

    /**
     * Oldest first; messages.get(0) is the anchor for the next older page.
     */
    private List<ChatMessage> messages = new ArrayList<>();

    /**
     * Number of older messages asked for by each scroll-to-top request.
     */
    private int pageSize = 20;

    /**
     * Not attached in onCreate; loadDetail detaches it and its callback attaches it again, so
     * paging only runs once a detail response has arrived.
     */
    private TopEndlessScrollListener scrollListener = new TopEndlessScrollListener() {
        @Override
        public boolean onLoadMore(int page, int totalItemsCount) {
            // With no messages there is no anchor id, so no request is made.
            if (messages.size() > 0) {
                // The oldest loaded id is sent as the anchor, so each request continues from where
                // the previous page ended.
                String firstId = messages.get(0).getId();
                // The failure and empty-result branches hide the header again.
                loadingHeader.setVisibility(View.VISIBLE);

                ExchangeArbitrationMessagesTask.execute(orderId, firstId, null, pageSize,
                        new OnTaskFinishedListener<List<ChatMessage>>() {
                            @Override
                            public void onTaskFinished(int resultCode, String detail, List<ChatMessage> newMessages) {
                                // On failure the header is hidden and the server's detail text is
                                // shown; the anchor is unchanged, so a later scroll to the top
                                // retries the same page.
                                if (Result.isFail(resultCode)) {
                                    loadingHeader.setVisibility(View.GONE);
                                    AppUtils.showToast(ExchangeArbitrationDetailActivity.this, detail);
                                } else if (newMessages.size() <= 0) {
                                    // All loaded.
                                    loadingHeader.setVisibility(View.GONE);
                                } else {
                                    // Inserting at index 0 keeps the list oldest-first. For
                                    // example, with 20 messages shown and 20 fetched, the previous
                                    // first message moves to index 20 and the new page's first
                                    // message becomes the next anchor.
                                    messages.addAll(0, newMessages);
                                    // The same list object is handed back to the adapter so that
                                    // it redraws with the prepended rows.
                                    chatAdapter.setMessages(messages);
                                    // Position 0 is the loading header.
                                    mListView.setSelection(1);
                                }
                            }
                        }, null);
            }
            // Returned on every call, including when nothing was requested because the list is
            // empty.
            return true;
        }
    };

    /**
     * Only the order id is passed; everything else is fetched by this screen.
     */
    public static void start(Context context, String orderId) {
        Intent intent = new Intent(context, ExchangeArbitrationDetailActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_arbitration_detail);
        AppUtils.setupToolbar(this, R.string.title_activity_exchange_arbitration_detail, true);

        // Read before loadDetail runs, because every task below is keyed by it.
        orderId = getIntent().getStringExtra(EXTRA_ORDER_ID);

        mListView = (ListView) findViewById(R.id.list);
        mMessage = (EditText) findViewById(R.id.message);
        mInitiator = (TextView) findViewById(R.id.initiator);
        mReason = (TextView) findViewById(R.id.reason);
        ((Button) findViewById(R.id.send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSendClick();
            }
        });

        // The adapter starts empty and is filled only by loadDetail and the scroll callback.
        chatAdapter = new ChatMessagesAdaptor(this);
        // The header is added before setAdapter and keeps list position 0 even while GONE.
        loadingHeader = getLayoutInflater().inflate(R.layout.list_header_chat_message_loading, null);
        mListView.addHeaderView(loadingHeader);
        loadingHeader.setVisibility(View.GONE);
        // In normal transcript mode the list scrolls to the newest row on a data change only if
        // the bottom was already visible. A reload after sending therefore shows the newest
        // messages, while a user reading older ones is not pulled down.
        mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        mListView.setAdapter(chatAdapter);

        // This is the first load; until it returns, no scroll listener is set and messages is
        // empty.
        loadDetail();
    }

    /**
     * Loads the arbitration with its newest messages. It also runs after every successful send.
     */
    private void loadDetail() {
        // Detached so no older-page request runs while the list is replaced.
        mListView.setOnScrollListener(null);
        // The response replaces the header fields and the whole message list.
        ExchangeArbitrationDetailTask.execute(orderId, new OnTaskFinishedListener<ExchangeArbitrationDetailTask.ExchangeArbitrationDetail>() {
            @Override
            public void onTaskFinished(int resultCode, String detail, ExchangeArbitrationDetailTask.ExchangeArbitrationDetail result) {
                // A response arriving while the activity is finishing is dropped, and the scroll
                // listener stays detached.
                if (isFinishing()) {
                    return;
                }
                // Reattached on failure as well; with no messages loaded, onLoadMore then makes no
                // request.
                mListView.setOnScrollListener(scrollListener);
                if (Result.isFail(resultCode)) {
                    AppUtils.showToast(ExchangeArbitrationDetailActivity.this, detail);
                    return;
                }
                mInitiator.setText(result.getInitUser().getName());
                mReason.setText(AppUtils.nullToEmpty(result.getReason()));
                // A new list replaces the field, dropping any older pages loaded by scrolling. It
                // is a copy, so later prepends never change the list held by the result.
                messages = new ArrayList<>(result.getMessages());
                chatAdapter.setMessages(messages);
            }
        });
    }

    /**
     * Reads the text, rejects empty input, and on success clears the field and reloads the thread.
     */
    private void onSendClick() {
        String text = mMessage.getText().toString();
        // Empty input only shows a message and sends nothing.
        if (AppUtils.isEmpty(text)) {
            AppUtils.showToast(this, R.string.msg_chat_message_can_not_none);
        } else {
            ExchangeSendArbitrationMessageTask.execute(orderId, text, new OnTaskFinishedListener<Void>() {
                @Override
                public void onTaskFinished(int resultCode, String detail, Void result) {
                    // On failure the typed text stays in the field, so the user can send it again.
                    if (Result.isFail(resultCode)) {
                        AppUtils.showToast(ExchangeArbitrationDetailActivity.this, detail);
                    } else {
                        // The sent text appears when the reload fetches it.
                        mMessage.setText("");
                        // The reload detaches the scroll listener until its response arrives.
                        loadDetail();
                    }
                }
            }, this);
        }
    }
}
