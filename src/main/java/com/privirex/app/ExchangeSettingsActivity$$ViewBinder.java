/*
 * Wires the three settings rows into fields on the target and sends a tap on any of them to the
 * single onClick(View) handler, which tells the rows apart by view id. unbind clears those three
 * row fields.
 */
package com.privirex.app;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ExchangeSettingsActivity$$ViewBinder<T extends ExchangeSettingsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The lookup fails if the id is missing from the layout; the message names both the field and
    // the method.
    view = finder.findRequiredView(source, R.id.payment_setting, "field 'mPaymentSetting' and method 'onClick'");
    target.mPaymentSetting = finder.castView(view, R.id.payment_setting, "field 'mPaymentSetting'");
    // The tapped view is passed on so the activity's switch can pick the destination by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // Same binding as the row above: a field plus a click listener routed to the shared handler.
    view = finder.findRequiredView(source, R.id.raise_the_limit, "field 'mRaiseTheLimit' and method 'onClick'");
    target.mRaiseTheLimit = finder.castView(view, R.id.raise_the_limit, "field 'mRaiseTheLimit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
    // The third row follows the same pattern, so all three rows end up in one onClick.
    view = finder.findRequiredView(source, R.id.exchange_trader_setting, "field 'mExchangeTraderSetting' and method 'onClick'");
    target.mExchangeTraderSetting = finder.castView(view, R.id.exchange_trader_setting, "field 'mExchangeTraderSetting'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the three row references; the click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mPaymentSetting = null;
    target.mRaiseTheLimit = null;
    target.mExchangeTraderSetting = null;
  }
}
