/*
 * Connects ExchangeNegotiationFragment to its inflated layout. bind finds the list and the create
 * button, stores them in the fragment's fields and routes clicks on the button to onCreateClicked;
 * unbind clears both fields.
 */
package com.privirex.app.fragment;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;
import com.joanzapata.iconify.widget.IconButton;

// Generated code from Butter Knife. Do not modify!
public class ExchangeNegotiationFragment$$ViewBinder<T extends com.privirex.app.fragment.ExchangeNegotiationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is missing, and the quoted text names the field in that
    // error.
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = (ListView) finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.create, "field 'mCreate' and method 'onCreateClicked'");
    target.mCreate = (IconButton) finder.castView(view, R.id.create, "field 'mCreate'");
    // The debouncing listener ignores further clicks that arrive in quick succession after the
    // first, so rapid taps trigger onCreateClicked once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCreateClicked();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listener stays attached to the button view.
   */
  @Override public void unbind(T target) {
    target.mList = null;
    target.mCreate = null;
  }
}
