/*
 * Connects the payment settings screen's currency spinner, method list and add button to their
 * fields and handlers. A spinner selection calls onPriceReferenceSelect, a list item click passes
 * its position to onPaymentMethodItemClick, and the button calls onAddPaymentClick.
 */
package com.privirex.app;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ExchangePaymentSettingActivity$$ViewBinder<T extends ExchangePaymentSettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.currency_select, "field 'mCurrencySelect' and method 'onPriceReferenceSelect'");
    target.mCurrencySelect = finder.castView(view, R.id.currency_select, "field 'mCurrencySelect'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      // Any selection triggers the handler, including one made in code; onNothingSelected is
      // ignored.
      @Override public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onPriceReferenceSelect();
      }
      @Override public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = finder.findRequiredView(source, R.id.list, "field 'mListView' and method 'onPaymentMethodItemClick'");
    target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is forwarded; the activity looks the item up in its own adapter.
        target.onPaymentMethodItemClick(position);
      }
    });
    view = finder.findRequiredView(source, R.id.add_payment, "field 'mAddPayment' and method 'onAddPaymentClick'");
    target.mAddPayment = finder.castView(view, R.id.add_payment, "field 'mAddPayment'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onAddPaymentClick();
      }
    });
  }

  /**
   * Clears the three fields; the listeners set in bind are not removed here.
   */
  @Override public void unbind(T target) {
    target.mCurrencySelect = null;
    target.mListView = null;
    target.mAddPayment = null;
  }
}
