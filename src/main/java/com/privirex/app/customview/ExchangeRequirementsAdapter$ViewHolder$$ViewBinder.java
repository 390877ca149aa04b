/*
 * Connects the ten views of a requirement row to the fields of ExchangeRequirementsAdapter's
 * ViewHolder and later disconnects them. bind looks up each id in the row through the finder,
 * requiring it to exist, and casts it to the field's declared type, which includes icon text views
 * and a RelativeLayout. unbind nulls all ten fields so the holder stops referencing the row.
 */
package com.privirex.app.customview;

import android.view.View;

import butterknife.ButterKnife;

import com.privirex.app.R;

public class ExchangeRequirementsAdapter$ViewHolder$$ViewBinder<T extends ExchangeRequirementsAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field in the message reported when the id is missing from the
    // layout or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.currency, "field 'currency'");
    target.currency = finder.castView(view, R.id.currency, "field 'currency'");
    view = finder.findRequiredView(source, R.id.bargain_type, "field 'bargainType'");
    target.bargainType = finder.castView(view, R.id.bargain_type, "field 'bargainType'");
    view = finder.findRequiredView(source, R.id.username, "field 'username'");
    target.username = finder.castView(view, R.id.username, "field 'username'");
    view = finder.findRequiredView(source, R.id.user_id, "field 'userId'");
    target.userId = finder.castView(view, R.id.user_id, "field 'userId'");
    view = finder.findRequiredView(source, R.id.quota_text, "field 'quotaText'");
    target.quotaText = finder.castView(view, R.id.quota_text, "field 'quotaText'");
    view = finder.findRequiredView(source, R.id.quota_amount, "field 'quotaAmount'");
    target.quotaAmount = finder.castView(view, R.id.quota_amount, "field 'quotaAmount'");
    view = finder.findRequiredView(source, R.id.rate, "field 'rate'");
    target.rate = finder.castView(view, R.id.rate, "field 'rate'");
    view = finder.findRequiredView(source, R.id.orders, "field 'orders'");
    target.orders = finder.castView(view, R.id.orders, "field 'orders'");
    view = finder.findRequiredView(source, R.id.remaining_time_icon, "field 'remainingTimeIcon'");
    target.remainingTimeIcon = finder.castView(view, R.id.remaining_time_icon, "field 'remainingTimeIcon'");
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are cleared; the colors and background the holder captured from them
    // are left in place.
    target.currency = null;
    target.bargainType = null;
    target.username = null;
    target.userId = null;
    target.quotaText = null;
    target.quotaAmount = null;
    target.rate = null;
    target.orders = null;
    target.remainingTimeIcon = null;
    target.content = null;
  }
}
