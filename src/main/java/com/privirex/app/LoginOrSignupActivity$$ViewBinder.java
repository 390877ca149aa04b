/*
 * Connects the login and signup buttons of LoginOrSignupActivity to its click methods through
 * debouncing listeners, so quick repeat taps are ignored. Both views are required, so a missing id
 * fails during bind; unbind has nothing to release.
 */
package com.privirex.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class LoginOrSignupActivity$$ViewBinder<T extends LoginOrSignupActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login, "method 'onLoginClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.signup, "method 'onSignupClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSignupClick();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
