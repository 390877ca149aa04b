/*
 * Attaches KycSecondStepFragment's upload image and tip text to its layout. Clicks on the upload
 * image go through a debouncing listener to onUploadClick, and unbind nulls both fields again.
 */
package com.privirex.app.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

public class KycSecondStepFragment$$ViewBinder<T extends KycSecondStepFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.upload, "field 'mUpload' and method 'onUploadClick'");
    target.mUpload = finder.castView(view, R.id.upload, "field 'mUpload'");
    // Debouncing keeps a quick double tap from launching the camera twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.kyc_tip, "field 'mKycTip'");
    target.mKycTip = finder.castView(view, R.id.kyc_tip, "field 'mKycTip'");
  }

  @Override
  public void unbind(T target) {
    target.mUpload = null;
    target.mKycTip = null;
  }
}
