/*
 * Binds the seven view fields of ChatAcceptLinkHolder by resource id and clears them again. bind
 * looks up each view with findRequiredView, which throws when the inflated layout lacks that id,
 * then casts it to the field's declared type. The quoted field name is used only in the error
 * message.
 */
package com.privirex.app.protocol.chat.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class ChatAcceptLinkHolder$$ViewBinder<T extends ChatAcceptLinkHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup reuses the local view variable, so the find and cast pairs must stay together in
   * order.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.chat_item_header, "field 'chatItemHeader'");
    target.chatItemHeader = finder.castView(view, R.id.chat_item_header, "field 'chatItemHeader'");
    view = finder.findRequiredView(source, R.id.image, "field 'image'");
    target.image = finder.castView(view, R.id.image, "field 'image'");
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
    view = finder.findRequiredView(source, R.id.layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.chat_item_layout_content, "field 'chatItemLayoutContent'");
    target.chatItemLayoutContent = finder.castView(view, R.id.chat_item_layout_content, "field 'chatItemLayoutContent'");
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = finder.castView(view, R.id.tip, "field 'tip'");
  }

  /**
   * Nulling every field releases the views; any use of the holder after unbind sees nulls.
   */
  @Override public void unbind(T target) {
    target.chatItemHeader = null;
    target.image = null;
    target.title = null;
    target.content = null;
    target.layout = null;
    target.chatItemLayoutContent = null;
    target.tip = null;
  }
}
