/*
 * Binds the user panel layout's views to UserPanelActivity's fields and routes their clicks to its
 * handler methods. bind looks up each view by id and casts it into the matching field. Clickable
 * rows get a listener that forwards to the target's method. unbind clears the stored fields again.
 * The activity's ButterKnife.bind call runs bind, so the views must already be inflated when it is
 * called.
 */
package com.privirex.app;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * T is bounded by UserPanelActivity, so the same binder can fill the fields of any subclass.
 */
public class UserPanelActivity$$ViewBinder<T extends UserPanelActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * finder resolves ids against source, which here is the activity itself. findRequiredView throws
   * instead of returning null, so a missing id in the layout fails at bind time rather than later
   * at first use.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description only feeds the error message that findRequiredView or castView raises
    // when the id is missing or has the wrong view type.
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
    view = finder.findRequiredView(source, R.id.name, "field 'mName'");
    target.mName = finder.castView(view, R.id.name, "field 'mName'");
    view = finder.findRequiredView(source, R.id.user_id, "field 'mUserId'");
    target.mUserId = finder.castView(view, R.id.user_id, "field 'mUserId'");
    view = finder.findRequiredView(source, R.id.verify, "field 'mVerify'");
    target.mVerify = finder.castView(view, R.id.verify, "field 'mVerify'");
    view = finder.findRequiredView(source, R.id.email, "field 'mEmail'");
    target.mEmail = finder.castView(view, R.id.email, "field 'mEmail'");
    view = finder.findRequiredView(source, R.id.phone_number, "field 'mPhoneNumber'");
    target.mPhoneNumber = finder.castView(view, R.id.phone_number, "field 'mPhoneNumber'");
    view = finder.findRequiredView(source, R.id.setup_divider, "field 'mSetupDivider'");
    target.mSetupDivider = finder.castView(view, R.id.setup_divider, "field 'mSetupDivider'");
    // This row is both stored in a field and made clickable, so one lookup serves both jobs and
    // the description names both.
    view = finder.findRequiredView(source, R.id.setup_sp_layout, "field 'mSetupSpLayout' and method 'onSetupSecurityClick'");
    target.mSetupSpLayout = finder.castView(view, R.id.setup_sp_layout, "field 'mSetupSpLayout'");
    // ButterKnife's debouncing listener drops repeat clicks that arrive before the next main-loop
    // pass. A quick double tap therefore reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSetupSecurityClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.change_divider, "field 'mChangeDivider'");
    target.mChangeDivider = finder.castView(view, R.id.change_divider, "field 'mChangeDivider'");
    view = finder.findRequiredView(source, R.id.change_sp_layout, "field 'mChangeSpLayout' and method 'onChangeSecurityClick'");
    target.mChangeSpLayout = finder.castView(view, R.id.change_sp_layout, "field 'mChangeSpLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onChangeSecurityClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.forget_divider, "field 'mForgetDivider'");
    target.mForgetDivider = finder.castView(view, R.id.forget_divider, "field 'mForgetDivider'");
    view = finder.findRequiredView(source, R.id.forget_sp_layout, "field 'mForgetSpLayout' and method 'onForgotSecurityClick'");
    target.mForgetSpLayout = finder.castView(view, R.id.forget_sp_layout, "field 'mForgetSpLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onForgotSecurityClick(p0);
      }
    });
    // Rows that only carry a click handler are never stored in a field, so unbind has nothing to
    // clear for them.
    view = finder.findRequiredView(source, R.id.avatar_layout, "method 'onAvatarClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAvatarClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.phone_layout, "method 'onBindUnBindClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBindUnBindClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.logout, "method 'onLogoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLogoutClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.name_layout, "method 'onModifyNameClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onModifyNameClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.verify_layout, "method 'onAuthenticateClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAuthenticateClick(p0);
      }
    });
  }

  /**
   * Only the twelve bound fields are nulled. Click listeners stay attached to their views, so the
   * views keep a reference to the target until they are released themselves.
   */
  @Override public void unbind(T target) {
    target.mAvatar = null;
    target.mName = null;
    target.mUserId = null;
    target.mVerify = null;
    target.mEmail = null;
    target.mPhoneNumber = null;
    target.mSetupDivider = null;
    target.mSetupSpLayout = null;
    target.mChangeDivider = null;
    target.mChangeSpLayout = null;
    target.mForgetDivider = null;
    target.mForgetSpLayout = null;
  }
}
