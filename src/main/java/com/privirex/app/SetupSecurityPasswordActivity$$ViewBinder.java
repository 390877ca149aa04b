/*
 * Binds SetupSecurityPasswordActivity for ButterKnife. bind looks up both password fields by id
 * and stores them on the target, then attaches debouncing click listeners that forward submit and
 * view-password clicks to the target's handlers. unbind clears only the two fields; the listeners
 * stay on the views.
 */
package com.privirex.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SetupSecurityPasswordActivity$$ViewBinder<T extends SetupSecurityPasswordActivity>
    implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and the description string names the field or
    // method that needed it.
    view = finder.findRequiredView(source, R.id.login_password, "field 'mLoginPassword'");
    target.mLoginPassword = finder.castView(view, R.id.login_password, "field 'mLoginPassword'");
    view = finder.findRequiredView(source, R.id.security_password, "field 'mSecurityPassword'");
    target.mSecurityPassword = finder.castView(view, R.id.security_password, "field 'mSecurityPassword'");
    view = finder.findRequiredView(source, R.id.submit, "method 'onSubmitClick'");
    // DebouncingOnClickListener ignores clicks that arrive right after another one, so a quick
    // double tap calls onSubmitClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.view_password, "method 'onViewPasswordClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewPasswordClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.mLoginPassword = null;
    target.mSecurityPassword = null;
  }
}
