/*
 * Wires the add-permission screen's seven views into fields on the target and routes taps on the
 * submit button to onSubmitClick. unbind sets every one of those seven fields back to null.
 */
package com.privirex.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.customview.ListViewInScrollView;
import com.joanzapata.iconify.widget.IconTextView;

public class ExchangeRequirementAddPermissionActivity$$ViewBinder<T extends ExchangeRequirementAddPermissionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup makes binding fail if the id is missing from the layout; the quoted
    // text names the field in that failure.
    view = finder.findRequiredView(source, R.id.user_icon, "field 'mUserIcon'");
    target.mUserIcon = finder.castView(view, R.id.user_icon, "field 'mUserIcon'");
    view = finder.findRequiredView(source, R.id.user_edit, "field 'mUserEdit'");
    target.mUserEdit = finder.castView(view, R.id.user_edit, "field 'mUserEdit'");
    view = finder.findRequiredView(source, R.id.price_icon, "field 'mPriceIcon'");
    target.mPriceIcon = finder.castView(view, R.id.price_icon, "field 'mPriceIcon'");
    view = finder.findRequiredView(source, R.id.price_edit, "field 'mPriceEdit'");
    target.mPriceEdit = finder.castView(view, R.id.price_edit, "field 'mPriceEdit'");
    // Submit is stored as a field and also gets the click listener, so its lookup message names
    // both.
    view = finder.findRequiredView(source, R.id.submit, "field 'mSubmit' and method 'onSubmitClick'");
    target.mSubmit = finder.castView(view, R.id.submit, "field 'mSubmit'");
    // The debouncing listener collapses rapid repeated taps, so one burst of taps reaches
    // onSubmitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onSubmitClick();
      }
    });
    // Only the list reference is set here; its item-click listener is attached in the activity's
    // setupListeners.
    view = finder.findRequiredView(source, R.id.custom_list, "field 'mCustomListView'");
    target.mCustomListView = finder.castView(view, R.id.custom_list, "field 'mCustomListView'");
    view = finder.findRequiredView(source, R.id.add_text, "field 'mAddText'");
    target.mAddText = finder.castView(view, R.id.add_text, "field 'mAddText'");
  }

  /**
   * Clears all seven view references, so the activity does not hold views after teardown.
   */
  @Override public void unbind(T target) {
    target.mUserIcon = null;
    target.mUserEdit = null;
    target.mPriceIcon = null;
    target.mPriceEdit = null;
    target.mSubmit = null;
    target.mCustomListView = null;
    target.mAddText = null;
  }
}
