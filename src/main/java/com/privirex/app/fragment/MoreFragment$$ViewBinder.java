/*
 * Binds views of MoreFragment's layout: ten views are stored in fields, and sixteen views get a
 * click listener that calls the fragment's single onClick(View), which tells them apart by id.
 * Five views are both stored and clickable. The other eleven clickable views are used only for
 * their listener. unbind nulls exactly the ten stored fields, so it has to change along with bind
 * whenever a field is added or removed.
 */
package com.privirex.app.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

/**
 * The type parameter lets one binder serve MoreFragment and any subclass of it.
 */
public class MoreFragment$$ViewBinder<T extends MoreFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the root handed to ButterKnife.bind; every lookup goes through finder, so the same
   * code works for each kind of source the finder supports.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, with this description in its message, if the id is absent from the
    // layout, so a missing view fails at bind time instead of surfacing later as a null field.
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar' and method 'onClick'");
    // castView casts to the declared field type and fails, naming the field, if the view has
    // another type.
    target.mAvatar = finder.castView(view, R.id.avatar, "field 'mAvatar'");
    // DebouncingOnClickListener ignores a click that arrives before a re-enable posted to the view
    // has run; the flag it uses is shared by all such listeners, not kept per view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Views bound only as fields, like this one, get no listener; onResume changes their
    // visibility or text.
    view = finder.findRequiredView(source, R.id.login_layout, "field 'mLoginLayout'");
    target.mLoginLayout = finder.castView(view, R.id.login_layout, "field 'mLoginLayout'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName' and method 'onClick'");
    target.mUserName = finder.castView(view, R.id.user_name, "field 'mUserName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.user_id, "field 'mUserId' and method 'onClick'");
    target.mUserId = finder.castView(view, R.id.user_id, "field 'mUserId'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.user_layout, "field 'mUserLayout'");
    target.mUserLayout = finder.castView(view, R.id.user_layout, "field 'mUserLayout'");
    view = finder.findRequiredView(source, R.id.exchange_settings, "field 'mExchangeSettingsLayout' and method 'onClick'");
    target.mExchangeSettingsLayout = finder.castView(view, R.id.exchange_settings, "field 'mExchangeSettingsLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.version, "field 'mVersion'");
    target.mVersion = finder.castView(view, R.id.version, "field 'mVersion'");
    view = finder.findRequiredView(source, R.id.level, "field 'mLevel'");
    target.mLevel = finder.castView(view, R.id.level, "field 'mLevel'");
    view = finder.findRequiredView(source, R.id.user_iconTextView, "field 'mUserIconTextView'");
    target.mUserIconTextView = finder.castView(view, R.id.user_iconTextView, "field 'mUserIconTextView'");
    view = finder.findRequiredView(source, R.id.user_panel_layout, "field 'mUserPanelLayout' and method 'onClick'");
    target.mUserPanelLayout = finder.castView(view, R.id.user_panel_layout, "field 'mUserPanelLayout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Click-only views have no field, so unbind has nothing to clear for them; the description
    // names the method so a missing id is still reported clearly.
    view = finder.findRequiredView(source, R.id.login, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.signup, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.wallet, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.notification, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.message, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.invite, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.share_earn, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.settings, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.upgrade, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.feedback, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.privacy, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  /**
   * Called from ButterKnife.unbind in onDestroyView; only the ten fields set in bind are cleared,
   * and the listeners stay on the detached views.
   */
  @Override public void unbind(T target) {
    target.mAvatar = null;
    target.mLoginLayout = null;
    target.mUserName = null;
    target.mUserId = null;
    target.mUserLayout = null;
    target.mExchangeSettingsLayout = null;
    target.mVersion = null;
    target.mLevel = null;
    target.mUserIconTextView = null;
    target.mUserPanelLayout = null;
  }
}
