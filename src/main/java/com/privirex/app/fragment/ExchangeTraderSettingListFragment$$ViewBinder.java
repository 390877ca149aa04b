/*
 * Binds the trader settings fragment's views and click handlers from its inflated layout. bind
 * looks up each required view by id and casts it into the matching field on the target. It
 * attaches listeners that forward list item clicks and the add-strategy, payment-methods and
 * customer-service clicks to the target's handler methods. unbind nulls the fields that bind
 * filled, and the fragment calls it from onDestroyView so it drops its view references once the
 * view is gone.
 */
package com.privirex.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

public class ExchangeTraderSettingListFragment$$ViewBinder<T extends ExchangeTraderSettingListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field, and sometimes the method, so the error raised when the id
    // is missing from the layout says what needed it.
    view = finder.findRequiredView(source, R.id.tip, "field 'mTip'");
    target.mTip = finder.castView(view, R.id.tip, "field 'mTip'");
    view = finder.findRequiredView(source, R.id.rate_star, "field 'mRateStar'");
    target.mRateStar = finder.castView(view, R.id.rate_star, "field 'mRateStar'");
    view = finder.findRequiredView(source, R.id.rate_number, "field 'mRateNumber'");
    target.mRateNumber = finder.castView(view, R.id.rate_number, "field 'mRateNumber'");
    view = finder.findRequiredView(source, R.id.order_count, "field 'mOrderCount'");
    target.mOrderCount = finder.castView(view, R.id.order_count, "field 'mOrderCount'");
    view = finder.findRequiredView(source, R.id.btc_count, "field 'mBtcCount'");
    target.mBtcCount = finder.castView(view, R.id.btc_count, "field 'mBtcCount'");
    view = finder.findRequiredView(source, R.id.fee, "field 'mFee'");
    target.mFee = finder.castView(view, R.id.fee, "field 'mFee'");
    // The list is stored in a field and also gets an item listener, so its description names both
    // for the missing-view error.
    view = finder.findRequiredView(source, R.id.list, "field 'mListView' and method 'onCurrencyStrategyItemClick'");
    target.mListView = finder.castView(view, R.id.list, "field 'mListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // Only the position is forwarded; the parent, row view and row id are dropped, so the
          // handler looks the row up in its own adapter.
          target.onCurrencyStrategyItemClick(position);
        }
      });
    view = finder.findRequiredView(source, R.id.trader_layout, "field 'mTraderLayout'");
    target.mTraderLayout = finder.castView(view, R.id.trader_layout, "field 'mTraderLayout'");
    view = finder.findRequiredView(source, R.id.add_strategy, "field 'mAddStrategy' and method 'onAddStrategyClick'");
    target.mAddStrategy = finder.castView(view, R.id.add_strategy, "field 'mAddStrategy'");
    // The debouncing listener drops a repeat click that arrives before it re-enables clicks, so a
    // quick double tap opens the strategy editor once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onAddStrategyClick();
        }
      });
    view = finder.findRequiredView(source, R.id.payment_methods, "field 'mPaymentMethods' and method 'onPaymentMethodsClick'");
    target.mPaymentMethods = finder.castView(view, R.id.payment_methods, "field 'mPaymentMethods'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onPaymentMethodsClick(clickedView);
        }
      });
    view = finder.findRequiredView(source, R.id.tip_layout, "field 'mTipLayout'");
    target.mTipLayout = finder.castView(view, R.id.tip_layout, "field 'mTipLayout'");
    // This view only gets a click listener and is never stored, so unbind has no field to clear
    // for it.
    view = finder.findRequiredView(source, R.id.customer_service, "method 'onCustomerServiceClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View clickedView
        ) {
          target.onCustomerServiceClick(clickedView);
        }
      });
  }

  /**
   * Nulls every field that bind assigned, so the fragment holds no views after its view is
   * destroyed; the listeners stay on the discarded views.
   */
  @Override public void unbind(T target) {
    target.mTip = null;
    target.mRateStar = null;
    target.mRateNumber = null;
    target.mOrderCount = null;
    target.mBtcCount = null;
    target.mFee = null;
    target.mListView = null;
    target.mTraderLayout = null;
    target.mAddStrategy = null;
    target.mPaymentMethods = null;
    target.mTipLayout = null;
  }
}
