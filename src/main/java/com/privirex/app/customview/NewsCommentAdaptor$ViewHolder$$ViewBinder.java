/*
 * Links a comment row's ViewHolder to its layout. bind finds seven views by id: avatar, user name,
 * content, reply icon, reply label, time and replies container. It casts each one to the holder
 * field's type and stores it. unbind sets all seven fields back to null.
 */
package com.privirex.app.customview;

import android.view.View;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class NewsCommentAdaptor$ViewHolder$$ViewBinder<T extends NewsCommentAdaptor.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView call fails with the quoted field description if its id is missing from
    // the source. castView then converts the view to the target field's type.
    view = (View) finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
    view = (View) finder.findRequiredView(source, R.id.user, "field 'mUser'");
    target.mUser = finder.castView(view, R.id.user, "field 'mUser'");
    view = (View) finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = (View) finder.findRequiredView(source, R.id.reply_button, "field 'mReplyButton'");
    target.mReplyButton = finder.castView(view, R.id.reply_button, "field 'mReplyButton'");
    view = (View) finder.findRequiredView(source, R.id.reply_button_text, "field 'mReplyButtonText'");
    target.mReplyButtonText = finder.castView(view, R.id.reply_button_text, "field 'mReplyButtonText'");
    view = (View) finder.findRequiredView(source, R.id.time, "field 'mTime'");
    target.mTime = finder.castView(view, R.id.time, "field 'mTime'");
    view = (View) finder.findRequiredView(source, R.id.replies_layout, "field 'mRepliesLayout'");
    target.mRepliesLayout = finder.castView(view, R.id.replies_layout, "field 'mRepliesLayout'");
  }

  /**
   * Clearing the fields means the holder no longer refers to the row's views.
   */
  @Override public void unbind(T target) {
    target.mAvatar = null;
    target.mUser = null;
    target.mContent = null;
    target.mReplyButton = null;
    target.mReplyButtonText = null;
    target.mTime = null;
    target.mRepliesLayout = null;
  }
}
