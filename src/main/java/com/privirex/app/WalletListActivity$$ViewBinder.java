/*
 * Binds WalletListActivity's wallet ListView and its swipe-refresh container by id. bind fails if
 * either view is absent from the layout or has the wrong type, and unbind nulls both fields.
 */
package com.privirex.app;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.privirex.app.util.MultiSwipeRefreshLayout;

public class WalletListActivity$$ViewBinder<T extends com.privirex.app.WalletListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.wallets, "field 'mWalletList'");
    target.mWalletList = finder.castView(view, R.id.wallets, "field 'mWalletList'");
    view = finder.findRequiredView(source, R.id.refresh_layout, "field 'mRefreshLayout'");
    target.mRefreshLayout = finder.castView(view, R.id.refresh_layout, "field 'mRefreshLayout'");
  }

  @Override public void unbind(T target) {
    target.mWalletList = null;
    target.mRefreshLayout = null;
  }
}
