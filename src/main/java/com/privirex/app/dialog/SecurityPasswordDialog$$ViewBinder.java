/*
 * Binds SecurityPasswordDialog's password field and title to views by id. It then hooks up twelve
 * click targets: the ten digit keys and the delete key all call onKeypadClick, and the close
 * button calls onCloseClick. Because eleven keys share one handler and each passes the clicked
 * view along, that handler tells the keys apart by the view's id and tag. Every listener is a
 * DebouncingOnClickListener, so a burst of quick taps counts once and one key press cannot enter
 * the same digit twice. findRequiredView fails when an id is absent from the layout, and the
 * quoted text names the missing field or method in that error. unbind clears the two fields only;
 * the listeners stay attached to their views.
 */
package com.privirex.app.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.privirex.app.R;

public class SecurityPasswordDialog$$ViewBinder<T extends SecurityPasswordDialog> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each lookup; every listener captures the final target rather
        // than the view.
        View view;
        view = finder.findRequiredView(source, R.id.password, "field 'mPassword'");
        target.mPassword = finder.castView(view, R.id.password, "field 'mPassword'");
        view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
        target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
        // The clicked view v, not the target, is passed on, so onKeypadClick can read which key
        // was pressed.
        view = finder.findRequiredView(source, R.id.num0, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num1, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num2, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num3, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num4, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num5, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num6, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num7, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num8, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.num9, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        // Delete shares the digit handler, which checks for this id before treating the tap as a
        // digit.
        view = finder.findRequiredView(source, R.id.del, "method 'onKeypadClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onKeypadClick(v);
            }
        });
        // Close has its own handler, which ends the screen with a cancelled result.
        view = finder.findRequiredView(source, R.id.close, "method 'onCloseClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onCloseClick(v);
            }
        });
    }

    /**
     * Only fields are cleared; the activity itself owns the listener lifetime through its views.
     */
    @Override
    public void unbind(T target) {
        target.mPassword = null;
        target.mTitle = null;
    }
}
