/*
 * Wires the fragment's list so that tapping a row calls onItemClick with only the row position;
 * the parent, view and id arguments are dropped.
 */
package com.privirex.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.privirex.app.R;

// Generated code from Butter Knife. Do not modify!
public class ExchangeTraderListFragment$$ViewBinder<T extends com.privirex.app.fragment.ExchangeTraderListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Throws if the layout has no view with this id, and the text names the method in that error.
    view = finder.findRequiredView(source, R.id.list, "method 'onItemClick'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> p0,
          View p1,
          int p2,
          long p3
        ) {
          target.onItemClick(p2);
        }
      });
  }

  /**
   * There is nothing to clear, because bind stores no view in the fragment.
   */
  @Override public void unbind(T target) {
  }
}
