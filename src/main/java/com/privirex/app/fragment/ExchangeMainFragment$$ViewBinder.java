/*
 * Wires the exchange fragment's layout to its fields and handlers. bind looks up each required
 * view by id under source and casts it into the matching field on the target. It then attaches
 * listeners that forward focus changes, debounced clicks and list item clicks to the target's
 * onFocusChanged, onClick and onTraderListClick. unbind later clears the same view fields, so the
 * target keeps no views once its view is gone. bind must run on an inflated layout, because every
 * lookup is required.
 */
package com.privirex.app.fragment;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

/**
 * ButterKnife locates this class by the target's class name plus the $$ViewBinder suffix; T may be
 * the fragment itself or a subclass of it.
 */
public class ExchangeMainFragment$$ViewBinder<T extends ExchangeMainFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the inflated root view. Each findRequiredView throws, with the quoted description,
   * when the id is absent, so a layout lacking any of these ids fails here rather than later with
   * a null field.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // amount and total both forward to onFocusChanged, which receives the view itself so the
    // fragment can tell the two inputs apart.
    view = finder.findRequiredView(source, R.id.amount, "field 'mAmount' and method 'onFocusChanged'");
    target.mAmount = finder.castView(view, R.id.amount, "field 'mAmount'");
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(
        View v,
        boolean hasFocus
      ) {
        target.onFocusChanged(v, hasFocus);
      }
    });
    view = finder.findRequiredView(source, R.id.amount_label, "field 'mAmountLabel'");
    target.mAmountLabel = finder.castView(view, R.id.amount_label, "field 'mAmountLabel'");
    view = finder.findRequiredView(source, R.id.price_reference_desc, "field 'mPriceReferenceDesc'");
    target.mPriceReferenceDesc = finder.castView(view, R.id.price_reference_desc, "field 'mPriceReferenceDesc'");
    view = finder.findRequiredView(source, R.id.total, "field 'mTotal' and method 'onFocusChanged'");
    target.mTotal = finder.castView(view, R.id.total, "field 'mTotal'");
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(
        View v,
        boolean hasFocus
      ) {
        target.onFocusChanged(v, hasFocus);
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'onClick'");
    target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
    // DebouncingOnClickListener drops a click that arrives after an earlier debounced click but
    // before the main thread's next frame, so a fast double tap reaches onClick once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'mScrollView'");
    target.mScrollView = finder.castView(view, R.id.scroll_view, "field 'mScrollView'");
    view = finder.findRequiredView(source, R.id.trader_price, "field 'mTraderPrice'");
    target.mTraderPrice = finder.castView(view, R.id.trader_price, "field 'mTraderPrice'");
    view = finder.findRequiredView(source, R.id.trader_price_unit, "field 'mTraderPriceUnit'");
    target.mTraderPriceUnit = finder.castView(view, R.id.trader_price_unit, "field 'mTraderPriceUnit'");
    view = finder.findRequiredView(source, R.id.trader_limit, "field 'mTraderLimit'");
    target.mTraderLimit = finder.castView(view, R.id.trader_limit, "field 'mTraderLimit'");
    view = finder.findRequiredView(source, R.id.trader_name, "field 'mTraderName' and method 'onClick'");
    target.mTraderName = finder.castView(view, R.id.trader_name, "field 'mTraderName'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.trader_id, "field 'mTraderId'");
    target.mTraderId = finder.castView(view, R.id.trader_id, "field 'mTraderId'");
    view = finder.findRequiredView(source, R.id.trader_order_amount, "field 'mTraderOrderAmount'");
    target.mTraderOrderAmount = finder.castView(view, R.id.trader_order_amount, "field 'mTraderOrderAmount'");
    view = finder.findRequiredView(source, R.id.trader_rate, "field 'mTraderRate'");
    target.mTraderRate = finder.castView(view, R.id.trader_rate, "field 'mTraderRate'");
    view = finder.findRequiredView(source, R.id.best_trader_layout, "field 'mBestTraderLayout' and method 'onClick'");
    target.mBestTraderLayout = finder.castView(view, R.id.best_trader_layout, "field 'mBestTraderLayout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.exceed_limit_layout, "field 'mExceedLimitLayout'");
    target.mExceedLimitLayout = finder.castView(view, R.id.exceed_limit_layout, "field 'mExceedLimitLayout'");
    view = finder.findRequiredView(source, R.id.exceed_limit_text, "field 'mExceedLimitText'");
    target.mExceedLimitText = finder.castView(view, R.id.exceed_limit_text, "field 'mExceedLimitText'");
    view = finder.findRequiredView(source, R.id.total_label, "field 'mTotalLabel'");
    target.mTotalLabel = finder.castView(view, R.id.total_label, "field 'mTotalLabel'");
    view = finder.findRequiredView(source, R.id.payments, "field 'mPayments'");
    target.mPayments = finder.castView(view, R.id.payments, "field 'mPayments'");
    view = finder.findRequiredView(source, R.id.traded_with_me, "field 'mTradeWithMe'");
    target.mTradeWithMe = finder.castView(view, R.id.traded_with_me, "field 'mTradeWithMe'");
    // Only the position is forwarded; onTraderListClick uses it as an index into the fragment's
    // traders list, so the adapter must show that list in the same order.
    view = finder.findRequiredView(source, R.id.traders, "field 'mTraders' and method 'onTraderListClick'");
    target.mTraders = finder.castView(view, R.id.traders, "field 'mTraders'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent, View itemView,
          int position,
          long id
        ) {
          target.onTraderListClick(position);
        }
      });
    view = finder.findRequiredView(source, R.id.ad, "field 'mAd'");
    target.mAd = finder.castView(view, R.id.ad, "field 'mAd'");
    // label_btc, customer_service and chat bind only a click method and set no field, so unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.label_btc, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.customer_service, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.chat, "method 'onClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onClick(v);
        }
      });
  }

  /**
   * Clears the same twenty-one fields that bind set; listeners already attached to the views are
   * not removed.
   */
  @Override public void unbind(T target) {
    target.mAmount = null;
    target.mAmountLabel = null;
    target.mPriceReferenceDesc = null;
    target.mTotal = null;
    target.mSubmit = null;
    target.mScrollView = null;
    target.mTraderPrice = null;
    target.mTraderPriceUnit = null;
    target.mTraderLimit = null;
    target.mTraderName = null;
    target.mTraderId = null;
    target.mTraderOrderAmount = null;
    target.mTraderRate = null;
    target.mBestTraderLayout = null;
    target.mExceedLimitLayout = null;
    target.mExceedLimitText = null;
    target.mTotalLabel = null;
    target.mPayments = null;
    target.mTradeWithMe = null;
    target.mTraders = null;
    target.mAd = null;
  }
}
