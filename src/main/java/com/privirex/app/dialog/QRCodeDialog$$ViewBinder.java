/*
 * Binds QRCodeDialog's image and text fields to views found by id in the dialog's layout, and
 * sends clicks on the window view to onWindowClick. findRequiredView fails if an id is absent, and
 * the quoted text names the field or method in that error. DebouncingOnClickListener drops rapid
 * repeat clicks. unbind clears only the two fields.
 */
package com.privirex.app.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

public class QRCodeDialog$$ViewBinder<T extends QRCodeDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.qr_code, "field 'mQRCodeImage'");
        target.mQRCodeImage = finder.castView(view, R.id.qr_code, "field 'mQRCodeImage'");
        view = finder.findRequiredView(source, R.id.info, "field 'mInfoText'");
        target.mInfoText = finder.castView(view, R.id.info, "field 'mInfoText'");
        view = finder.findRequiredView(source, R.id.window, "method 'onWindowClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onWindowClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.mQRCodeImage = null;
        target.mInfoText = null;
    }
}
