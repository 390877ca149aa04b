/*
 * Connects KycFirstStepFragment's view fields to the inflated layout. bind looks up the upload
 * image, both tip texts and the two edit fields by id, stores them on the target, and wires clicks
 * on the upload view to onUploadClick. unbind clears the same five fields once the view is torn
 * down.
 */
package com.privirex.app.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

public class KycFirstStepFragment$$ViewBinder<T extends KycFirstStepFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout lacks this id, so every id
    // looked up here must exist in the inflated layout.
    view = (View) finder.findRequiredView(source, R.id.upload, "field 'mUpload' and method 'onUploadClick'");
    target.mUpload = finder.castView(view, R.id.upload, "field 'mUpload'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUploadClick();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tip, "field 'mTip'");
    target.mTip = finder.castView(view, R.id.tip, "field 'mTip'");
    view = (View) finder.findRequiredView(source, R.id.name_edit, "field 'mNameEdit'");
    target.mNameEdit = finder.castView(view, R.id.name_edit, "field 'mNameEdit'");
    view = (View) finder.findRequiredView(source, R.id.certificate_edit, "field 'mCertificateEdit'");
    target.mCertificateEdit = finder.castView(view, R.id.certificate_edit, "field 'mCertificateEdit'");
    view = (View) finder.findRequiredView(source, R.id.kyc_tip, "field 'mKycTip'");
    target.mKycTip = finder.castView(view, R.id.kyc_tip, "field 'mKycTip'");
  }

  @Override
  public void unbind(T target) {
    target.mUpload = null;
    target.mTip = null;
    target.mNameEdit = null;
    target.mCertificateEdit = null;
    target.mKycTip = null;
  }
}
