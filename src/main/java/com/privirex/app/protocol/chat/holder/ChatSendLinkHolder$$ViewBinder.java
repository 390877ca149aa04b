/*
 * Binds the ten view fields of ChatSendLinkHolder by resource id and clears them again. The set
 * matches the incoming holder's binder, plus the outer item layout, the failure icon and the
 * progress bar. bind throws when any id is missing from item_chat_link_send. The id layout is
 * stored in the field mLayout rather than a field named after it. unbind nulls all ten fields.
 */
package com.privirex.app.protocol.chat.holder;

import android.view.View;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class ChatSendLinkHolder$$ViewBinder<T extends ChatSendLinkHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The order of the lookups does not matter, but each find must be followed by its own cast
   * before the view variable is reused.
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
    // The error text names mLayout to match the Java field, even though the resource id is layout.
    view = finder.findRequiredView(source, R.id.layout, "field 'mLayout'");
    target.mLayout = finder.castView(view, R.id.layout, "field 'mLayout'");
    view = finder.findRequiredView(source, R.id.chat_item_layout_content, "field 'chatItemLayoutContent'");
    target.chatItemLayoutContent = finder.castView(view, R.id.chat_item_layout_content, "field 'chatItemLayoutContent'");
    view = finder.findRequiredView(source, R.id.chat_item_layout, "field 'chatItemLayout'");
    target.chatItemLayout = finder.castView(view, R.id.chat_item_layout, "field 'chatItemLayout'");
    view = finder.findRequiredView(source, R.id.chat_item_fail, "field 'chatItemFail'");
    target.chatItemFail = finder.castView(view, R.id.chat_item_fail, "field 'chatItemFail'");
    view = finder.findRequiredView(source, R.id.chat_item_progress, "field 'chatItemProgress'");
    target.chatItemProgress = finder.castView(view, R.id.chat_item_progress, "field 'chatItemProgress'");
    view = finder.findRequiredView(source, R.id.tip, "field 'tip'");
    target.tip = finder.castView(view, R.id.tip, "field 'tip'");
  }

  /**
   * Every field bound above is cleared here; a new field must be added to both methods.
   */
  @Override public void unbind(T target) {
    target.chatItemHeader = null;
    target.image = null;
    target.title = null;
    target.content = null;
    target.mLayout = null;
    target.chatItemLayoutContent = null;
    target.chatItemLayout = null;
    target.chatItemFail = null;
    target.chatItemProgress = null;
    target.tip = null;
  }
}
