/*
 * Connects a transaction row's ViewHolder to its views: bind finds the date, price and amount
 * views by id inside the given source and stores them in the holder's fields, and unbind clears
 * those fields again.
 */
package com.privirex.app.customview;

import android.view.View;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class ExchangeTransactionsAdaptor$ViewHolder$$ViewBinder<T extends ExchangeTransactionsAdaptor.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given field description when the id is absent, and castView
    // converts the found view to the holder field's declared type.
    view = (View) finder.findRequiredView(source, R.id.date, "field 'mDate'");
    target.mDate = finder.castView(view, R.id.date, "field 'mDate'");
    view = (View) finder.findRequiredView(source, R.id.price, "field 'mPrice'");
    target.mPrice = finder.castView(view, R.id.price, "field 'mPrice'");
    view = (View) finder.findRequiredView(source, R.id.amount, "field 'mAmount'");
    target.mAmount = finder.castView(view, R.id.amount, "field 'mAmount'");
  }

  @Override public void unbind(T target) {
    target.mDate = null;
    target.mPrice = null;
    target.mAmount = null;
  }
}
