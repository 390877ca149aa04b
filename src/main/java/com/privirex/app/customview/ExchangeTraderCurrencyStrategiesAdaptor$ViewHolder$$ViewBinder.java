/*
 * Connects the twelve views of a currency-strategy row to the fields of
 * ExchangeTraderCurrencyStrategiesAdaptor's ViewHolder and later disconnects them. bind finds each
 * id in the row through the finder, which requires it to exist, and casts the view to the field's
 * declared type, among them a switch and an icon text view. unbind nulls every one of the twelve
 * fields so the holder no longer references the row once it is released.
 */
package com.privirex.app.customview;

import android.view.View;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class ExchangeTraderCurrencyStrategiesAdaptor$ViewHolder$$ViewBinder<T extends ExchangeTraderCurrencyStrategiesAdaptor.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.currency, "field 'mCurrency'");
    target.mCurrency = finder.castView(view, R.id.currency, "field 'mCurrency'");
    view = finder.findRequiredView(source, R.id.currency_name, "field 'mCurrencyName'");
    target.mCurrencyName = finder.castView(view, R.id.currency_name, "field 'mCurrencyName'");
    // The enable field is declared as a SwitchCompat, so the view with this id must be one, or the
    // cast fails with the field name in the message.
    view = finder.findRequiredView(source, R.id.enable, "field 'mEnable'");
    target.mEnable = finder.castView(view, R.id.enable, "field 'mEnable'");
    view = finder.findRequiredView(source, R.id.order_amount, "field 'mOrderAmount'");
    target.mOrderAmount = finder.castView(view, R.id.order_amount, "field 'mOrderAmount'");
    view = finder.findRequiredView(source, R.id.btc_amount, "field 'mBtcAmount'");
    target.mBtcAmount = finder.castView(view, R.id.btc_amount, "field 'mBtcAmount'");
    view = finder.findRequiredView(source, R.id.min, "field 'mMin'");
    target.mMin = finder.castView(view, R.id.min, "field 'mMin'");
    view = finder.findRequiredView(source, R.id.max, "field 'mMax'");
    target.mMax = finder.castView(view, R.id.max, "field 'mMax'");
    view = finder.findRequiredView(source, R.id.label_min, "field 'mLabelMin'");
    target.mLabelMin = finder.castView(view, R.id.label_min, "field 'mLabelMin'");
    view = finder.findRequiredView(source, R.id.label_max, "field 'mLabelMax'");
    target.mLabelMax = finder.castView(view, R.id.label_max, "field 'mLabelMax'");
    view = finder.findRequiredView(source, R.id.reference, "field 'mReference'");
    target.mReference = finder.castView(view, R.id.reference, "field 'mReference'");
    view = finder.findRequiredView(source, R.id.float_ratio, "field 'mFloatRatio'");
    target.mFloatRatio = finder.castView(view, R.id.float_ratio, "field 'mFloatRatio'");
    view = finder.findRequiredView(source, R.id.warning, "field 'mWarning'");
    target.mWarning = finder.castView(view, R.id.warning, "field 'mWarning'");
  }

  @Override
  public void unbind(T target) {
    // Called with the same target that was bound; afterwards the holder's view fields are null and
    // must not be used until it is bound again.
    target.mCurrency = null;
    target.mCurrencyName = null;
    target.mEnable = null;
    target.mOrderAmount = null;
    target.mBtcAmount = null;
    target.mMin = null;
    target.mMax = null;
    target.mLabelMin = null;
    target.mLabelMax = null;
    target.mReference = null;
    target.mFloatRatio = null;
    target.mWarning = null;
  }
}
