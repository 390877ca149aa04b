/*
 * Wires the payment editor screen's views to its fields and handlers. Four views are looked up by
 * id and stored in the activity. The title and description fields forward each text change to
 * OnTextChanged. Five buttons forward their clicks to the single onSubmitClick, which tells them
 * apart by view id. bind must run before the activity touches those fields, and unbind clears them
 * afterwards.
 */
package com.privirex.app;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ExchangePaymentEditorActivity$$ViewBinder<T extends ExchangePaymentEditorActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description string if the id is missing from the
    // layout, so every id bound here must exist in the layout the activity inflates.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle' and method 'OnTextChanged'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnTextChanged(text);
      }
      @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }
      @Override public void afterTextChanged(Editable editable) {
      }
    });
    view = finder.findRequiredView(source, R.id.desc, "field 'mDesc' and method 'OnTextChanged'");
    target.mDesc = finder.castView(view, R.id.desc, "field 'mDesc'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
        target.OnTextChanged(text);
      }
      @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {
      }
      @Override public void afterTextChanged(Editable editable) {
      }
    });
    view = finder.findRequiredView(source, R.id.auto_config_layout, "field 'mAutoConfigLayout'");
    target.mAutoConfigLayout = finder.castView(view, R.id.auto_config_layout, "field 'mAutoConfigLayout'");
    view = finder.findRequiredView(source, R.id.param, "field 'mParam'");
    target.mParam = finder.castView(view, R.id.param, "field 'mParam'");
    // The submit, help, open, test and clear buttons all get the same handler, each wrapped in
    // ButterKnife's DebouncingOnClickListener, which drops rapid repeat clicks.
    view = finder.findRequiredView(source, R.id.submit, "method 'onSubmitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSubmitClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.help, "method 'onSubmitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSubmitClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.open, "method 'onSubmitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSubmitClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.test, "method 'onSubmitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSubmitClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.clear, "method 'onSubmitClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clicked) {
        target.onSubmitClick(clicked);
      }
    });
  }

  /**
   * Only the four fields are nulled; the listeners attached in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.mTitle = null;
    target.mDesc = null;
    target.mAutoConfigLayout = null;
    target.mParam = null;
  }
}
