/*
 * Binds the rating bar and comment field of the rating screen to the activity's fields and routes
 * the submit button's clicks to onSubmitClick; unbind clears the two fields.
 */
package com.privirex.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ExchangeRateActivity$$ViewBinder<T extends ExchangeRateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rate, "field 'mRating'");
    target.mRating = finder.castView(view, R.id.rate, "field 'mRating'");
    view = finder.findRequiredView(source, R.id.comment, "field 'mComment'");
    target.mComment = finder.castView(view, R.id.comment, "field 'mComment'");
    // The submit button is not stored in a field; only its click listener is set.
    view = finder.findRequiredView(source, R.id.submit, "method 'onSubmitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSubmitClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.mRating = null;
    target.mComment = null;
  }
}
