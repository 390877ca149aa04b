/*
 * Wires the password-change screen's three edit fields and submit button into the activity's
 * fields by resource id, and sends submit clicks to onModifyClick. unbind clears those same four
 * references.
 */
package com.privirex.app;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ModifyPasswordActivity$$ViewBinder<T extends ModifyPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.old_pwd_edit, "field 'mOldPwdEdit'");
    target.mOldPwdEdit = finder.castView(view, R.id.old_pwd_edit, "field 'mOldPwdEdit'");
    view = finder.findRequiredView(source, R.id.new_pwd_edit, "field 'mNewPwdEdit'");
    target.mNewPwdEdit = finder.castView(view, R.id.new_pwd_edit, "field 'mNewPwdEdit'");
    view = finder.findRequiredView(source, R.id.again_pwd_edit, "field 'mAgainPwdEdit'");
    target.mAgainPwdEdit = finder.castView(view, R.id.again_pwd_edit, "field 'mAgainPwdEdit'");
    // The lookup message names both the field and the click method, because a missing submit view
    // breaks both bindings at once.
    view = finder.findRequiredView(source, R.id.submit, "field 'submit' and method 'onModifyClick'");
    target.submit = finder.castView(view, R.id.submit, "field 'submit'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clickedView
      ) {
        target.onModifyClick(clickedView);
      }
    });
  }

  /**
   * Only the view fields are cleared here; the click listener stays attached to the submit view
   * itself.
   */
  @Override public void unbind(T target) {
    target.mOldPwdEdit = null;
    target.mNewPwdEdit = null;
    target.mAgainPwdEdit = null;
    target.submit = null;
  }
}
