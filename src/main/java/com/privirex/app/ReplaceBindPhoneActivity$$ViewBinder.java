/*
 * Connects ReplaceBindPhoneActivity to its layout: the phone text view goes into mPhone, and the
 * unbind and phone_tip views call the activity's two click handlers. Each lookup is required, so
 * bind throws, naming the field or method, if an id is missing from source. unbind clears only
 * mPhone, because the listeners are held by the views rather than by fields.
 */
package com.privirex.app;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ReplaceBindPhoneActivity$$ViewBinder<T extends com.privirex.app.ReplaceBindPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
    view = finder.findRequiredView(source, R.id.unbind, "method 'onReplacePhoneBindClick'");
    // The debouncing listener ignores a second tap that arrives while the first is still being
    // dispatched, so a quick double tap opens the unbind screen only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onReplacePhoneBindClick(clicked);
        }
      });
    view = finder.findRequiredView(source, R.id.phone_tip, "method 'onTipClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clicked
        ) {
          target.onTipClick(clicked);
        }
      });
  }

  @Override public void unbind(T target) {
    target.mPhone = null;
  }
}
