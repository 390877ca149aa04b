/*
 * Finds the chat activity's message list, text box and send button in the given view source and
 * stores them in the target's fields. It also routes clicks on the send button to onSendClick.
 * unbind clears the same three fields so the activity stops holding the views.
 */
package com.privirex.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ExchangeOrderMessagesActivity$$ViewBinder<T extends ExchangeOrderMessagesActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mListView'");
    target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = finder.castView(view, R.id.message, "field 'mMessage'");
    view = finder.findRequiredView(source, R.id.send, "field 'mSend' and method 'onSendClick'");
    target.mSend = finder.castView(view, R.id.send, "field 'mSend'");
    // The listener goes on the same view stored in mSend. DebouncingOnClickListener ignores a
    // repeat click that arrives before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSendClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mListView = null;
    target.mMessage = null;
    target.mSend = null;
  }
}
