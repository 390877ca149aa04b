/*
 * Fills and clears the two panel fields of a chat row holder: bind looks up the left and right
 * layouts in the source view and casts them into the holder, while unbind nulls both references
 * again.
 */
package com.privirex.app.customview;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class ChatMessagesAdaptor$ViewHolder$$ViewBinder<T extends ChatMessagesAdaptor.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    // The description string names the holder field that gets reported if the required view is
    // missing from the source.
    view = finder.findRequiredView(source, R.id.left, "field 'mLeft'");
    target.mLeft = finder.castView(view, R.id.left, "field 'mLeft'");
    view = finder.findRequiredView(source, R.id.right, "field 'mRight'");
    target.mRight = finder.castView(view, R.id.right, "field 'mRight'");
  }

  @Override public void unbind(T target) {
    target.mLeft = null;
    target.mRight = null;
  }
}
