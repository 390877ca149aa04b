/*
 * Wires the improve-limitation screen's views into an ImproveLimitationActivity. bind looks up
 * each required view by id from the source and casts it into the matching field. It also attaches
 * a selection listener to the spinner and a click listener to the improve view, and both forward
 * to the activity. unbind clears the same nine fields, so bind must run before any handler can
 * touch them.
 */
package com.privirex.app;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ImproveLimitationActivity$$ViewBinder<T extends ImproveLimitationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The spinner view is looked up once and serves as both the field and the listener host. Any
    // selection, whatever its position or id, calls onPriceReferenceSelect with no arguments. The
    // description string names the field and method in the error raised when the id is missing
    // from the layout.
    view = finder.findRequiredView(source, R.id.spinner, "field 'mCurrencySpinner' and method 'onPriceReferenceSelect'");
    target.mCurrencySpinner = finder.castView(view, R.id.spinner, "field 'mCurrencySpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onPriceReferenceSelect();
      }

      // Left empty, so losing the selection triggers no reload.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.number, "field 'mNumber'");
    target.mNumber = finder.castView(view, R.id.number, "field 'mNumber'");
    view = finder.findRequiredView(source, R.id.unit, "field 'mUnit'");
    target.mUnit = finder.castView(view, R.id.unit, "field 'mUnit'");
    view = finder.findRequiredView(source, R.id.tip, "field 'mTip'");
    target.mTip = finder.castView(view, R.id.tip, "field 'mTip'");
    view = finder.findRequiredView(source, R.id.improve, "field 'mImprove' and method 'improveClick'");
    target.mImprove = finder.castView(view, R.id.improve, "field 'mImprove'");
    // The debouncing listener filters rapid repeat taps before improveClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(android.view.View p0) {
        target.improveClick();
      }
    });
    view = finder.findRequiredView(source, R.id.info, "field 'mInfo'");
    target.mInfo = finder.castView(view, R.id.info, "field 'mInfo'");
    view = finder.findRequiredView(source, R.id.remaining_num, "field 'mRemainingNum'");
    target.mRemainingNum = finder.castView(view, R.id.remaining_num, "field 'mRemainingNum'");
    view = finder.findRequiredView(source, R.id.remaining_unit, "field 'mRemainingUnit'");
    target.mRemainingUnit = finder.castView(view, R.id.remaining_unit, "field 'mRemainingUnit'");
    view = finder.findRequiredView(source, R.id.rules, "field 'mRules'");
    target.mRules = finder.castView(view, R.id.rules, "field 'mRules'");
  }

  @Override public void unbind(T target) {
    // Clears every field that bind set, one for one. Listeners stay attached to the views
    // themselves.
    target.mCurrencySpinner = null;
    target.mNumber = null;
    target.mUnit = null;
    target.mTip = null;
    target.mImprove = null;
    target.mInfo = null;
    target.mRemainingNum = null;
    target.mRemainingUnit = null;
    target.mRules = null;
  }
}
