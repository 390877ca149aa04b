/*
 * Wires VideoCertifiedActivity's views by id: it fills mWaySpinner and mAccount, routes spinner
 * selections to onWaySelect and submit taps to submitClick, and unbind later drops the two field
 * references.
 */
package com.privirex.app;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class VideoCertifiedActivity$$ViewBinder<T extends com.privirex.app.VideoCertifiedActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is missing from the layout, so
    // every bound view must exist in the inflated content.
    view = finder.findRequiredView(source, R.id.way_spinner, "field 'mWaySpinner' and method 'onWaySelect'");
    target.mWaySpinner = finder.castView(view, R.id.way_spinner, "field 'mWaySpinner'");
    ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
      @Override
      public void onItemSelected(
        AdapterView<?> parent,
        View itemView,
        int position,
        long id
      ) {
        target.onWaySelect();
      }

      @Override
      public void onNothingSelected(AdapterView<?> parent) {
      }
    });
    view = finder.findRequiredView(source, R.id.account, "field 'mAccount'");
    target.mAccount = finder.castView(view, R.id.account, "field 'mAccount'");
    view = finder.findRequiredView(source, R.id.submit, "method 'submitClick'");
    // DebouncingOnClickListener drops a tap that follows another too closely, so a quick double
    // tap does not call submitClick twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.submitClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.mWaySpinner = null;
    target.mAccount = null;
  }
}
