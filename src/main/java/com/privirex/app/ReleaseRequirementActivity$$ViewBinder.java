/*
 * Binds each view the activity needs: it looks the view up by id, casts it to the field's type and
 * assigns it to the target. It also wires the submit button's clicks to submitRequirementDetail
 * through a debouncing listener. The text passed to findRequiredView and castView names the field
 * or method, and is used in the failure message if a view is missing or of the wrong type. unbind
 * nulls each field set here, so the activity keeps no view references after ButterKnife.unbind
 * runs in onDestroy.
 */
package com.privirex.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ReleaseRequirementActivity$$ViewBinder<T extends ReleaseRequirementActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every lookup here is required, so a layout without one of these ids fails at bind time
    // instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.currency, "field 'mCurrency'");
    target.mCurrency = finder.castView(view, R.id.currency, "field 'mCurrency'");
    view = finder.findRequiredView(source, R.id.price_edit, "field 'mPriceEdit'");
    target.mPriceEdit = finder.castView(view, R.id.price_edit, "field 'mPriceEdit'");
    view = finder.findRequiredView(source, R.id.negotiate_price, "field 'mNegotiatePrice'");
    target.mNegotiatePrice = finder.castView(view, R.id.negotiate_price, "field 'mNegotiatePrice'");
    view = finder.findRequiredView(source, R.id.fixed_price, "field 'mFixedPrice'");
    target.mFixedPrice = finder.castView(view, R.id.fixed_price, "field 'mFixedPrice'");
    view = finder.findRequiredView(source, R.id.is_bargain_rg, "field 'mIsBargainRg'");
    target.mIsBargainRg = finder.castView(view, R.id.is_bargain_rg, "field 'mIsBargainRg'");
    view = finder.findRequiredView(source, R.id.amount_edit, "field 'mAmountEdit'");
    target.mAmountEdit = finder.castView(view, R.id.amount_edit, "field 'mAmountEdit'");
    view = finder.findRequiredView(source, R.id.limit_edit, "field 'mLimitEdit'");
    target.mLimitEdit = finder.castView(view, R.id.limit_edit, "field 'mLimitEdit'");
    view = finder.findRequiredView(source, R.id.notice_minute, "field 'mNoticeMinute'");
    target.mNoticeMinute = finder.castView(view, R.id.notice_minute, "field 'mNoticeMinute'");
    view = finder.findRequiredView(source, R.id.notice_hour, "field 'mNoticeHour'");
    target.mNoticeHour = finder.castView(view, R.id.notice_hour, "field 'mNoticeHour'");
    view = finder.findRequiredView(source, R.id.notice_day, "field 'mNoticeDay'");
    target.mNoticeDay = finder.castView(view, R.id.notice_day, "field 'mNoticeDay'");
    view = finder.findRequiredView(source, R.id.notice_month, "field 'mNoticeMonth'");
    target.mNoticeMonth = finder.castView(view, R.id.notice_month, "field 'mNoticeMonth'");
    view = finder.findRequiredView(source, R.id.remark_edit, "field 'mRemarkEdit'");
    target.mRemarkEdit = finder.castView(view, R.id.remark_edit, "field 'mRemarkEdit'");
    // One lookup serves two purposes: the same view becomes the submit field and gets the click
    // listener below.
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'submitRequirementDetail'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submitRequirementDetail();
      }
    });
    // The hour_edit and minute_edit ids are cast to the WheelView field types, so the layout must
    // declare WheelViews under those ids.
    view = finder.findRequiredView(source, R.id.hour_edit, "field 'mHourWheel'");
    target.mHourWheel = finder.castView(view, R.id.hour_edit, "field 'mHourWheel'");
    view = finder.findRequiredView(source, R.id.minute_edit, "field 'mMinuteWheel'");
    target.mMinuteWheel = finder.castView(view, R.id.minute_edit, "field 'mMinuteWheel'");
    view = finder.findRequiredView(source, R.id.day_wheel, "field 'mDayWheel'");
    target.mDayWheel = finder.castView(view, R.id.day_wheel, "field 'mDayWheel'");
  }

  /**
   * This clears the same fields that bind sets. Any field added to bind must also be nulled here.
   */
  @Override public void unbind(T target) {
    target.mCurrency = null;
    target.mPriceEdit = null;
    target.mNegotiatePrice = null;
    target.mFixedPrice = null;
    target.mIsBargainRg = null;
    target.mAmountEdit = null;
    target.mLimitEdit = null;
    target.mNoticeMinute = null;
    target.mNoticeHour = null;
    target.mNoticeDay = null;
    target.mNoticeMonth = null;
    target.mRemarkEdit = null;
    target.submit = null;
    target.mHourWheel = null;
    target.mMinuteWheel = null;
    target.mDayWheel = null;
  }
}
