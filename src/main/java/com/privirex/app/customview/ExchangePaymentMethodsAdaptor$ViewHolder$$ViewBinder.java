/*
 * Connects the four text fields of the payment-method row holder to views in a row and later
 * disconnects them. bind looks up each id in the source through the finder, which requires the
 * view to exist, then casts it to the field's type; unbind sets the same four fields back to null
 * so the holder stops referencing the row.
 */
package com.privirex.app.customview;

import android.view.View;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class ExchangePaymentMethodsAdaptor$ViewHolder$$ViewBinder<T extends ExchangePaymentMethodsAdaptor.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.desc, "field 'mDesc'");
    target.mDesc = finder.castView(view, R.id.desc, "field 'mDesc'");
    view = finder.findRequiredView(source, R.id.state, "field 'mState'");
    target.mState = finder.castView(view, R.id.state, "field 'mState'");
    view = finder.findRequiredView(source, R.id.reason, "field 'mReason'");
    target.mReason = finder.castView(view, R.id.reason, "field 'mReason'");
  }

  @Override
  public void unbind(T target) {
    target.mTitle = null;
    target.mDesc = null;
    target.mState = null;
    target.mReason = null;
  }
}
