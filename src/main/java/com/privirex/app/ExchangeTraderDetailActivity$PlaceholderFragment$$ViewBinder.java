/*
 * Connects the fragment's layout to its fields and handlers. bind looks up each view by id in
 * source, casts it to the field's widget type and stores it on the target. It also routes the
 * focus changes of the two amount fields, and the clicks on the submit button and the currency
 * label, back to methods on the fragment. unbind clears the stored view fields so the target no
 * longer holds views after its view is torn down; the listeners set on the views stay in place.
 */
package com.privirex.app;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.joanzapata.iconify.widget.IconButton;

/**
 * Generic over the fragment type, so every field and method it touches must be visible from this
 * package.
 */
public class ExchangeTraderDetailActivity$PlaceholderFragment$$ViewBinder<T extends ExchangeTraderDetailActivity.PlaceholderFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is a required one: the text passed along names the field, and the method
        // where one is wired, for the error reported when the id is missing from source or the
        // view has another type.
        target.mUserInfo = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_info, "field 'mUserInfo'"), R.id.user_info, "field 'mUserInfo'");
        target.mRateStar = (RatingBar) finder.castView((View) finder.findRequiredView(source, R.id.rate_star, "field 'mRateStar'"), R.id.rate_star, "field 'mRateStar'");
        target.mRateNumber = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.rate_number, "field 'mRateNumber'"), R.id.rate_number, "field 'mRateNumber'");
        target.mOrderAmount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.order_amount, "field 'mOrderAmount'"), R.id.order_amount, "field 'mOrderAmount'");
        target.mLimit = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.limit, "field 'mLimit'"), R.id.limit, "field 'mLimit'");
        View view;
        // The view is kept in a local because it is both stored as mAmount and given a listener;
        // the same pattern repeats for total and submit.
        view = (View) finder.findRequiredView(source, R.id.amount, "field 'mAmount' and method 'onFocusChanged'");
        target.mAmount = (EditText) finder.castView(view, R.id.amount, "field 'mAmount'");
        ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Amount and total both report to the same method with their own view, so the
                // fragment can tell which of the two the user is typing in.
                target.onFocusChanged(v, hasFocus);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.total, "field 'mTotal' and method 'onFocusChanged'");
        target.mTotal = (EditText) finder.castView(view, R.id.total, "field 'mTotal'");
        ((View) view).setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                target.onFocusChanged(v, hasFocus);
            }
        });
        target.mPriceUnit = (Spinner) finder.castView((View) finder.findRequiredView(source, R.id.price_unit, "field 'mPriceUnit'"), R.id.price_unit, "field 'mPriceUnit'");
        target.mPaymentMethodsLabel = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.payment_methods_label, "field 'mPaymentMethodsLabel'"), R.id.payment_methods_label, "field 'mPaymentMethodsLabel'");
        target.mPaymentMethods = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.payment_methods, "field 'mPaymentMethods'"), R.id.payment_methods, "field 'mPaymentMethods'");
        // Submit uses DebouncingOnClickListener, which ignores repeat clicks arriving in quick
        // succession, so one tap leads to one onSubmitClick.
        view = (View) finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'onSubmitClick'");
        target.mSubmit = (IconButton) finder.castView(view, R.id.submit, "field 'mSubmit'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmitClick();
            }
        });
        target.mPrice = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.price, "field 'mPrice'"), R.id.price, "field 'mPrice'");
        target.mPriceUnitText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.price_unit_text, "field 'mPriceUnitText'"), R.id.price_unit_text, "field 'mPriceUnitText'");
        target.mAdTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ad_title, "field 'mAdTitle'"), R.id.ad_title, "field 'mAdTitle'");
        target.mAdDesc = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.ad_desc, "field 'mAdDesc'"), R.id.ad_desc, "field 'mAdDesc'");
        target.mAdLayout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.ad_layout, "field 'mAdLayout'"), R.id.ad_layout, "field 'mAdLayout'");
        // The currency label is only given a click handler and is never stored, which is why
        // unbind has no field to clear for it.
        view = (View) finder.findRequiredView(source, R.id.label_btc, "method 'onLabelBtcClick'");
        ((View) view).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onLabelBtcClick();
            }
        });
    }

    /**
     * Clears exactly the fields that bind assigned, so the fragment holds no views once it calls
     * ButterKnife.unbind in onDestroyView.
     */
    @Override
    public void unbind(T target) {
        target.mUserInfo = null;
        target.mRateStar = null;
        target.mRateNumber = null;
        target.mOrderAmount = null;
        target.mLimit = null;
        target.mAmount = null;
        target.mTotal = null;
        target.mPriceUnit = null;
        target.mPaymentMethodsLabel = null;
        target.mPaymentMethods = null;
        target.mSubmit = null;
        target.mPrice = null;
        target.mPriceUnitText = null;
        target.mAdTitle = null;
        target.mAdDesc = null;
        target.mAdLayout = null;
    }

}
