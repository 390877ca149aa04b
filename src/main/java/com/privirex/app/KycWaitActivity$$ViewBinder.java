/*
 * Binds the tip text view into a KycWaitActivity by id and clears it again on unbind; bind fails
 * if the layout lacks that id.
 */
package com.privirex.app;

import android.view.View;

import butterknife.ButterKnife;

public class KycWaitActivity$$ViewBinder<T extends KycWaitActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tip, "field 'mTip'");
    target.mTip = finder.castView(view, R.id.tip, "field 'mTip'");
  }

  @Override public void unbind(T target) {
    target.mTip = null;
  }
}
