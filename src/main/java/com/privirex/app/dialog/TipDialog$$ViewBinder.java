/*
 * ButterKnife binder that connects TipDialog to its layout. bind looks up each required view in
 * source, stores it in the matching field and forwards events to the dialog's handlers. Spinner
 * selection on unit goes to onUnitSelected, text changes on amount go to onAmountTextChanged,
 * debounced clicks on tip go to onTipClick, and touches on background go to onTouch. unbind clears
 * the five view fields but leaves the listeners attached.
 */
package com.privirex.app.dialog;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

public class TipDialog$$ViewBinder<T extends TipDialog> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent from the layout, so
    // layout and binder must stay in step.
    view = finder.findRequiredView(source, R.id.unit, "field 'mUnit' and method 'onUnitSelected'");
    target.mUnit = finder.castView(view, R.id.unit, "field 'mUnit'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> p0, View p1, int p2, long p3) {
        target.onUnitSelected(p0, p1, p2, p3);
      }

      // Clearing the spinner selection is not forwarded, so TipDialog only sees real selections.
      @Override
      public void onNothingSelected(AdapterView<?> p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.amount, "field 'mAmount' and method 'onAmountTextChanged'");
    target.mAmount = finder.castView(view, R.id.amount, "field 'mAmount'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        // The amount view is an EditText, whose text is an Editable, so the cast succeeds and the
        // handler can edit the text in place.
        target.onAmountTextChanged(finder.<Editable>castParam(p0, "onTextChanged", 0, "onAmountTextChanged", 0));
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.tip, "field 'mTip' and method 'onTipClick'");
    target.mTip = finder.castView(view, R.id.tip, "field 'mTip'");
    // The debouncing listener drops clicks that arrive right after a previous one, so a double tap
    // does not start two tip flows.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTipClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.info, "field 'mInfo'");
    target.mInfo = finder.castView(view, R.id.info, "field 'mInfo'");
    view = finder.findRequiredView(source, R.id.unit_text, "field 'mUnitText'");
    target.mUnitText = finder.castView(view, R.id.unit_text, "field 'mUnitText'");
    // The background view gets no field, only a touch handler.
    view = finder.findRequiredView(source, R.id.background, "method 'onTouch'");
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // The handler's return value decides whether the touch is consumed.
        return target.onTouch(p0, p1);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mUnit = null;
    target.mAmount = null;
    target.mTip = null;
    target.mInfo = null;
    target.mUnitText = null;
  }
}
