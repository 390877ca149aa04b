/*
 * Connects the order-detail screen's views and handlers to the activity. bind looks up each view
 * by resource id in source and casts it into the matching field of the target. It then attaches
 * listeners that forward taps and spinner selections to the activity's handler methods, and unbind
 * nulls the same view fields afterward. ButterKnife.bind(this) in the activity's onCreate runs
 * bind, so the layout must already be inflated and must contain every id named here; otherwise
 * findRequiredView throws, using the description string to say which binding failed.
 */
package com.privirex.app;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

/**
 * T is bounded by the activity type so the binder can assign its package-visible view fields and
 * call its handler methods directly, without reflection.
 */
public class ExchangeOrderDetailActivity$$ViewBinder<T extends com.privirex.app.ExchangeOrderDetailActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object searched for views, here the activity itself. Each findRequiredView is
   * paired with a castView on the same id, so a view whose class does not match the declared field
   * type is reported under that field's name.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description such as "field 'mPrice'" is used only in error messages; changing it
    // does not affect which view is bound.
    view = finder.findRequiredView(source, R.id.price, "field 'mPrice'");
    target.mPrice = finder.castView(view, R.id.price, "field 'mPrice'");
    view = finder.findRequiredView(source, R.id.amount, "field 'mAmount'");
    target.mAmount = finder.castView(view, R.id.amount, "field 'mAmount'");
    view = finder.findRequiredView(source, R.id.total, "field 'mTotal'");
    target.mTotal = finder.castView(view, R.id.total, "field 'mTotal'");
    view = finder.findRequiredView(source, R.id.expired_time, "field 'mExpiredTime'");
    target.mExpiredTime = finder.castView(view, R.id.expired_time, "field 'mExpiredTime'");
    view = finder.findRequiredView(source, R.id.peer_name, "field 'mPeerName'");
    target.mPeerName = finder.castView(view, R.id.peer_name, "field 'mPeerName'");
    view = finder.findRequiredView(source, R.id.peer_id, "field 'mPeerId'");
    target.mPeerId = finder.castView(view, R.id.peer_id, "field 'mPeerId'");
    // One view can back both a field and a click handler, so the description names both and a
    // missing comment view reports both bindings at once.
    view = finder.findRequiredView(source, R.id.comment, "field 'mComment' and method 'onCommentClick'");
    target.mComment = finder.castView(view, R.id.comment, "field 'mComment'");
    // DebouncingOnClickListener from ButterKnife drops further clicks on debounced views until the
    // current click has been handled, so a quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCommentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.telephone, "field 'mTelephone' and method 'onTelephoneClick'");
    target.mTelephone = finder.castView(view, R.id.telephone, "field 'mTelephone'");
    // Unlike the comment handler, the telephone handler receives the clicked view, because the
    // activity reads the number to dial from that view's tag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTelephoneClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.rate_number, "field 'mRateNumber'");
    target.mRateNumber = finder.castView(view, R.id.rate_number, "field 'mRateNumber'");
    view = finder.findRequiredView(source, R.id.ad, "field 'mAd'");
    target.mAd = finder.castView(view, R.id.ad, "field 'mAd'");
    view = finder.findRequiredView(source, R.id.payment_methods, "field 'mPaymentMethods' and method 'onPaymentSelected'");
    target.mPaymentMethods = finder.castView(view, R.id.payment_methods, "field 'mPaymentMethods'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        // Position and id are not forwarded; the activity reads the spinner's selected item
        // itself.
        target.onPaymentSelected();
      }

      // Left empty, so clearing the selection leaves the activity's remembered payment method
      // unchanged.
      @Override public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.payment_desc, "field 'mPaymentDesc'");
    target.mPaymentDesc = finder.castView(view, R.id.payment_desc, "field 'mPaymentDesc'");
    view = finder.findRequiredView(source, R.id.buyer_unpaid_group, "field 'mBuyerUnpaidGroup'");
    target.mBuyerUnpaidGroup = finder.castView(view, R.id.buyer_unpaid_group, "field 'mBuyerUnpaidGroup'");
    view = finder.findRequiredView(source, R.id.seller_unpaid_group, "field 'mSellerUnpaidGroup'");
    target.mSellerUnpaidGroup = finder.castView(view, R.id.seller_unpaid_group, "field 'mSellerUnpaidGroup'");
    view = finder.findRequiredView(source, R.id.buyer_unreleased_group, "field 'mBuyerUnreleasedGroup'");
    target.mBuyerUnreleasedGroup = finder.castView(view, R.id.buyer_unreleased_group, "field 'mBuyerUnreleasedGroup'");
    view = finder.findRequiredView(source, R.id.seller_unreleased_group, "field 'mSellerUnreleasedGroup'");
    target.mSellerUnreleasedGroup = finder.castView(view, R.id.seller_unreleased_group, "field 'mSellerUnreleasedGroup'");
    view = finder.findRequiredView(source, R.id.finished_group, "field 'mFinishedGroup'");
    target.mFinishedGroup = finder.castView(view, R.id.finished_group, "field 'mFinishedGroup'");
    view = finder.findRequiredView(source, R.id.arbitrating_group, "field 'mArbitratingGroup'");
    target.mArbitratingGroup = finder.castView(view, R.id.arbitrating_group, "field 'mArbitratingGroup'");
    view = finder.findRequiredView(source, R.id.payment_remark_hint, "field 'mRemarkHint'");
    target.mRemarkHint = finder.castView(view, R.id.payment_remark_hint, "field 'mRemarkHint'");
    view = finder.findRequiredView(source, R.id.fee, "field 'mFee'");
    target.mFee = finder.castView(view, R.id.fee, "field 'mFee'");
    view = finder.findRequiredView(source, R.id.peer_title, "field 'mPeerTitle'");
    target.mPeerTitle = finder.castView(view, R.id.peer_title, "field 'mPeerTitle'");
    view = finder.findRequiredView(source, R.id.vip_flag, "field 'mVipFlag'");
    target.mVipFlag = finder.castView(view, R.id.vip_flag, "field 'mVipFlag'");
    view = finder.findRequiredView(source, R.id.fee_layout, "field 'mFeeLayout'");
    target.mFeeLayout = finder.castView(view, R.id.fee_layout, "field 'mFeeLayout'");
    view = finder.findRequiredView(source, R.id.view_arbitrate, "field 'mViewArbitrate' and method 'onViewArbitrateClick'");
    target.mViewArbitrate = finder.castView(view, R.id.view_arbitrate, "field 'mViewArbitrate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewArbitrateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.order_count, "field 'mOrderCount'");
    target.mOrderCount = finder.castView(view, R.id.order_count, "field 'mOrderCount'");
    view = finder.findRequiredView(source, R.id.copy, "field 'mCopy' and method 'onCopyPaymentClick'");
    target.mCopy = finder.castView(view, R.id.copy, "field 'mCopy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCopyPaymentClick();
      }
    });
    view = finder.findRequiredView(source, R.id.total_balance, "field 'mTotalBalance'");
    target.mTotalBalance = finder.castView(view, R.id.total_balance, "field 'mTotalBalance'");
    view = finder.findRequiredView(source, R.id.copy_total, "field 'mCopyTotal' and method 'onCopyTotalClick'");
    target.mCopyTotal = finder.castView(view, R.id.copy_total, "field 'mCopyTotal'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCopyTotalClick();
      }
    });
    view = finder.findRequiredView(source, R.id.remark, "field 'mRemark'");
    target.mRemark = finder.castView(view, R.id.remark, "field 'mRemark'");
    view = finder.findRequiredView(source, R.id.copy_remark, "field 'mCopyRemark' and method 'onCopyRemarkClick'");
    target.mCopyRemark = finder.castView(view, R.id.copy_remark, "field 'mCopyRemark'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCopyRemarkClick();
      }
    });
    view = finder.findRequiredView(source, R.id.history, "field 'mHistory'");
    target.mHistory = finder.castView(view, R.id.history, "field 'mHistory'");
    view = finder.findRequiredView(source, R.id.status, "field 'mStatus'");
    target.mStatus = finder.castView(view, R.id.status, "field 'mStatus'");
    view = finder.findRequiredView(source, R.id.open_link, "field 'mOpenLink' and method 'onOpenLinkButtonClick'");
    target.mOpenLink = finder.castView(view, R.id.open_link, "field 'mOpenLink'");
    // The clicked view is passed on because the URL to open is stored in the button's tag, not in
    // a field.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onOpenLinkButtonClick(p0);
      }
    });
    // From here on, views are bound only for their click handlers and get no field, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.paid, "method 'onPaidClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onPaidClick();
      }
    });
    // Three arbitration buttons, one per group, share onArbitrateClick; each still needs its own
    // listener because each is a separate view.
    view = finder.findRequiredView(source, R.id.seller_arbitrate, "method 'onArbitrateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onArbitrateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.buyer_arbitrate, "method 'onArbitrateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onArbitrateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.seller_unpaid_arbitrate, "method 'onArbitrateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onArbitrateClick();
      }
    });
    // This second cancel button sits in the buyer's unreleased group and calls a handler separate
    // from the unpaid-phase cancel.
    view = finder.findRequiredView(source, R.id.unreleased_cancel, "method 'onUnreleaseCancelClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUnreleaseCancelClick();
      }
    });
    view = finder.findRequiredView(source, R.id.urge, "method 'onUrgeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onUrgeClick();
      }
    });
    // Release and rate buttons forward straight to the activity, which owns any confirmation step.
    view = finder.findRequiredView(source, R.id.release, "method 'onReleaseClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onReleaseClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rate, "method 'onRateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onRateClick();
      }
    });
  }

  /**
   * Clears every view field that bind assigned, so the activity no longer holds those views.
   * Listeners stay attached to the views, and the activity must not read these fields after
   * unbind.
   */
  @Override public void unbind(T target) {
    target.mPrice = null;
    target.mAmount = null;
    target.mTotal = null;
    target.mExpiredTime = null;
    target.mPeerName = null;
    target.mPeerId = null;
    target.mComment = null;
    target.mTelephone = null;
    target.mRateNumber = null;
    target.mAd = null;
    target.mPaymentMethods = null;
    target.mPaymentDesc = null;
    target.mBuyerUnpaidGroup = null;
    target.mSellerUnpaidGroup = null;
    target.mBuyerUnreleasedGroup = null;
    target.mSellerUnreleasedGroup = null;
    target.mFinishedGroup = null;
    target.mArbitratingGroup = null;
    target.mRemarkHint = null;
    target.mFee = null;
    target.mPeerTitle = null;
    target.mVipFlag = null;
    target.mFeeLayout = null;
    target.mViewArbitrate = null;
    target.mOrderCount = null;
    target.mCopy = null;
    target.mTotalBalance = null;
    target.mCopyTotal = null;
    target.mRemark = null;
    target.mCopyRemark = null;
    target.mHistory = null;
    target.mStatus = null;
    target.mOpenLink = null;
  }
}
