/*
 * Looks up the upload image and the tip text in the inflated layout, stores them in the fragment's
 * fields and wires taps on the upload image to onUploadClick; unbind clears both fields so the
 * fragment keeps no views once its view is gone.
 */
package com.privirex.app.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

public class KycThirdStepFragment$$ViewBinder<T extends KycThirdStepFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.upload, "field 'mUpload' and method 'onUploadClick'");
    target.mUpload = finder.castView(view, R.id.upload, "field 'mUpload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onUploadClick();
      }
    });
    view = finder.findRequiredView(source, R.id.kyc_tip, "field 'mKycTip'");
    target.mKycTip = finder.castView(view, R.id.kyc_tip, "field 'mKycTip'");
  }

  @Override public void unbind(T target) {
    target.mUpload = null;
    target.mKycTip = null;
  }
}
