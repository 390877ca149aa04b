/*
 * Connects the editor activity's fields to the views of its layout and wires its listeners. bind
 * looks up each required view in the given source, casts it into the matching field, and attaches
 * item-selection handlers to the currency and sign spinners and a click handler to the submit
 * button. unbind clears the same ten fields, so the activity can use them only between the two
 * calls.
 */
package com.privirex.app;

import android.view.View;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ExchangeTraderCurrencyStrategyEditorActivity$$ViewBinder<T extends com.privirex.app.ExchangeTraderCurrencyStrategyEditorActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error built from the description string when the layout lacks
    // the id, so every view listed here must exist in the layout.
    view = finder.findRequiredView(source, R.id.currency_select, "field 'mCurrencySelect' and method 'onPriceReferenceSelect'");
    target.mCurrencySelect = finder.castView(view, R.id.currency_select, "field 'mCurrencySelect'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        target.onPriceReferenceSelect();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = finder.findRequiredView(source, R.id.reference_select, "field 'mReferenceSelect'");
    target.mReferenceSelect = finder.castView(view, R.id.reference_select, "field 'mReferenceSelect'");
    view = finder.findRequiredView(source, R.id.sign, "field 'mSign' and method 'onSignSelect'");
    target.mSign = finder.castView(view, R.id.sign, "field 'mSign'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> parent, View itemView, int position, long id) {
        // Only the position is passed on; the activity turns it into the sign of the ratio.
        target.onSignSelect(position);
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = finder.findRequiredView(source, R.id.float_ratio, "field 'mFloatRatio'");
    target.mFloatRatio = finder.castView(view, R.id.float_ratio, "field 'mFloatRatio'");
    view = finder.findRequiredView(source, R.id.min, "field 'mMin'");
    target.mMin = finder.castView(view, R.id.min, "field 'mMin'");
    view = finder.findRequiredView(source, R.id.max, "field 'mMax'");
    target.mMax = finder.castView(view, R.id.max, "field 'mMax'");
    view = finder.findRequiredView(source, R.id.label_min, "field 'mLabelMin'");
    target.mLabelMin = finder.castView(view, R.id.label_min, "field 'mLabelMin'");
    view = finder.findRequiredView(source, R.id.label_max, "field 'mLabelMax'");
    target.mLabelMax = finder.castView(view, R.id.label_max, "field 'mLabelMax'");
    view = finder.findRequiredView(source, R.id.ad_title, "field 'mAdTitle'");
    target.mAdTitle = finder.castView(view, R.id.ad_title, "field 'mAdTitle'");
    view = finder.findRequiredView(source, R.id.ad_desc, "field 'mAdDesc'");
    target.mAdDesc = finder.castView(view, R.id.ad_desc, "field 'mAdDesc'");
    // The submit button is looked up only for its click listener and is never stored in a field,
    // so unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.submit, "method 'onSubmitClick'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // does not start a second submission.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are cleared; the listeners set in bind stay attached to their views.
    target.mCurrencySelect = null;
    target.mReferenceSelect = null;
    target.mSign = null;
    target.mFloatRatio = null;
    target.mMin = null;
    target.mMax = null;
    target.mLabelMin = null;
    target.mLabelMax = null;
    target.mAdTitle = null;
    target.mAdDesc = null;
  }
}
