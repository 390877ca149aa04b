/*
 * Wires the arbitration screen's layout to the activity. bind looks up each view by id in the
 * source, casts it into the matching field on the target, and attaches listeners that forward
 * spinner selections to onReasonSelected and submit taps to onSubmitClick. unbind clears only the
 * four view fields.
 */
package com.privirex.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ExchangeRequestArbitrationActivity$$ViewBinder<T extends ExchangeRequestArbitrationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView makes binding fail when the id is absent from the layout; the quoted text
    // names the field in that failure message.
    view = finder.findRequiredView(source, R.id.tip, "field 'mTip'");
    target.mTip = finder.castView(view, R.id.tip, "field 'mTip'");
    // The reason spinner is both stored in a field and given the item-selected listener, so the
    // lookup message names both uses.
    view = finder.findRequiredView(source, R.id.reason_select, "field 'mReasonSelect' and method 'onReasonSelected'");
    target.mReasonSelect = finder.castView(view, R.id.reason_select, "field 'mReasonSelect'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> p0,
        View p1,
        int p2,
        long p3
      ) {
        target.onReasonSelected(p0, p1, p2, p3);
      }

      // Left empty, so a cleared selection leaves the content field's visibility as the last
      // onReasonSelected call set it.
      @Override
      public void onNothingSelected(
        AdapterView<?> p0
      ) {
      }
    });
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
    view = finder.findRequiredView(source, R.id.contact, "field 'mContact'");
    target.mContact = finder.castView(view, R.id.contact, "field 'mContact'");
    // The submit button gets no field, only a click listener.
    view = finder.findRequiredView(source, R.id.submit, "method 'onSubmitClick'");
    // The debouncing listener collapses rapid repeated taps, so a quick double tap does not start
    // two arbitration requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSubmitClick();
      }
    });
  }

  /**
   * Nulls the view references so the activity stops holding them after teardown; the listeners
   * stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.mTip = null;
    target.mReasonSelect = null;
    target.mContent = null;
    target.mContact = null;
  }
}
