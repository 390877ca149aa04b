/*
 * Fills UnBindPhoneActivity's seven view fields from the inflated layout by id, and clears them
 * all again in unbind. Every lookup is required, so bind throws at the first id missing from
 * source and names the field in the message. castView then converts each view to the field's
 * declared type, so a layout view of a different type also fails here. The activity attaches its
 * own listeners after binding, which is why no click wiring appears in this class.
 */
package com.privirex.app;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

public class UnBindPhoneActivity$$ViewBinder<T extends com.privirex.app.UnBindPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.code, "field 'mCode'");
    target.mCode = finder.castView(view, R.id.code, "field 'mCode'");
    view = finder.findRequiredView(source, R.id.send_code, "field 'mSendCode'");
    target.mSendCode = finder.castView(view, R.id.send_code, "field 'mSendCode'");
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = finder.castView(view, R.id.message, "field 'message'");
    view = finder.findRequiredView(source, R.id.voice, "field 'voice'");
    target.voice = finder.castView(view, R.id.voice, "field 'voice'");
    view = finder.findRequiredView(source, R.id.verify_ways, "field 'mVerifyWays'");
    target.mVerifyWays = finder.castView(view, R.id.verify_ways, "field 'mVerifyWays'");
    view = finder.findRequiredView(source, R.id.next, "field 'mNext'");
    target.mNext = finder.castView(view, R.id.next, "field 'mNext'");
    view = finder.findRequiredView(source, R.id.phone, "field 'mPhone'");
    target.mPhone = finder.castView(view, R.id.phone, "field 'mPhone'");
  }

  /**
   * Nulling every field drops the activity's references to its views once it no longer needs them.
   */
  @Override public void unbind(T target) {
    target.mCode = null;
    target.mSendCode = null;
    target.message = null;
    target.voice = null;
    target.mVerifyWays = null;
    target.mNext = null;
    target.mPhone = null;
  }
}
