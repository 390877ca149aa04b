/*
 * Connects WalletFragment's annotated fields and login handler to the inflated layout. bind looks
 * up the list, login layout and login button by id, storing the first two and attaching a click
 * listener to the third. unbind clears the two stored fields.
 */
package com.privirex.app.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

public class WalletFragment$$ViewBinder<T extends WalletFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list, "field 'mList'");
    target.mList = finder.castView(view, R.id.list, "field 'mList'");
    view = finder.findRequiredView(source, R.id.login_layout, "field 'mLoginLayout'");
    target.mLoginLayout = finder.castView(view, R.id.login_layout, "field 'mLoginLayout'");
    view = finder.findRequiredView(source, R.id.login, "method 'onLoginClick'");
    // The debouncing listener ignores a click that arrives immediately after another, then
    // forwards the click to target.onLoginClick().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onLoginClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mList = null;
    target.mLoginLayout = null;
  }
}
