/*
 * Connects the eleven views of a trader list row to the fields of ExchangeTraderListViewHolder and
 * later disconnects them. bind finds each id in the source through the finder, which requires it
 * to exist, and casts it to the field's type, mostly icon text views. unbind nulls all eleven
 * fields so the holder stops referencing the row.
 */
package com.privirex.app.customview;

import android.view.View;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class ExchangeTraderListViewHolder$$ViewBinder<T extends ExchangeTraderListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup is required, so a layout missing any of these ids fails here with the quoted
    // field name instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.trader_price_unit, "field 'mTraderPriceUnit'");
    target.mTraderPriceUnit = finder.castView(view, R.id.trader_price_unit, "field 'mTraderPriceUnit'");
    view = finder.findRequiredView(source, R.id.trader_price, "field 'mTraderPrice'");
    target.mTraderPrice = finder.castView(view, R.id.trader_price, "field 'mTraderPrice'");
    view = finder.findRequiredView(source, R.id.traded_with_me, "field 'mTradedWithMe'");
    target.mTradedWithMe = finder.castView(view, R.id.traded_with_me, "field 'mTradedWithMe'");
    view = finder.findRequiredView(source, R.id.trader_name, "field 'mTraderName'");
    target.mTraderName = finder.castView(view, R.id.trader_name, "field 'mTraderName'");
    view = finder.findRequiredView(source, R.id.trader_limit, "field 'mTraderLimit'");
    target.mTraderLimit = finder.castView(view, R.id.trader_limit, "field 'mTraderLimit'");
    view = finder.findRequiredView(source, R.id.trader_id, "field 'mTraderId'");
    target.mTraderId = finder.castView(view, R.id.trader_id, "field 'mTraderId'");
    view = finder.findRequiredView(source, R.id.payments, "field 'mPayments'");
    target.mPayments = finder.castView(view, R.id.payments, "field 'mPayments'");
    view = finder.findRequiredView(source, R.id.trader_rate, "field 'mTraderRate'");
    target.mTraderRate = finder.castView(view, R.id.trader_rate, "field 'mTraderRate'");
    view = finder.findRequiredView(source, R.id.trader_order_amount, "field 'mTraderOrderAmount'");
    target.mTraderOrderAmount = finder.castView(view, R.id.trader_order_amount, "field 'mTraderOrderAmount'");
    view = finder.findRequiredView(source, R.id.chat, "field 'mChat'");
    target.mChat = finder.castView(view, R.id.chat, "field 'mChat'");
    view = finder.findRequiredView(source, R.id.ad, "field 'mAd'");
    target.mAd = finder.castView(view, R.id.ad, "field 'mAd'");
  }

  @Override
  public void unbind(T target) {
    // Clears the same eleven fields that bind set; a field added to bind needs a matching line
    // here.
    target.mTraderPriceUnit = null;
    target.mTraderPrice = null;
    target.mTradedWithMe = null;
    target.mTraderName = null;
    target.mTraderLimit = null;
    target.mTraderId = null;
    target.mPayments = null;
    target.mTraderRate = null;
    target.mTraderOrderAmount = null;
    target.mChat = null;
    target.mAd = null;
  }
}
