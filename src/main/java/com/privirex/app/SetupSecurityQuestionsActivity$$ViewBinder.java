/*
 * Binds the security-question screen's six views to the activity's fields and wires its click
 * handlers. ButterKnife's Finder looks up each view by id in the source and casts it to the
 * field's type. bind must run before the activity touches any of the fields, and unbind sets them
 * back to null. Taps on the three question labels and on the submit button pass through
 * DebouncingOnClickListener into the activity's onQuestionClick and onSubmitClick.
 */
package com.privirex.app;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class SetupSecurityQuestionsActivity$$ViewBinder<T extends com.privirex.app.SetupSecurityQuestionsActivity> implements ButterKnife.ViewBinder<T> {

    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails instead of returning null when the id is absent, and the
        // description string names the field and method for that error.
        view = (View) finder.findRequiredView(source, R.id.question1, "field 'mQuestion1' and method 'onQuestionClick'");
        target.mQuestion1 = (TextView) finder.castView(view, R.id.question1, "field 'mQuestion1'");
        // All three labels share one handler; onQuestionClick tells them apart by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQuestionClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.question2, "field 'mQuestion2' and method 'onQuestionClick'");
        target.mQuestion2 = (TextView) finder.castView(view, R.id.question2, "field 'mQuestion2'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQuestionClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.question3, "field 'mQuestion3' and method 'onQuestionClick'");
        target.mQuestion3 = (TextView) finder.castView(view, R.id.question3, "field 'mQuestion3'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onQuestionClick(v);
            }
        });
        // The answer boxes get fields only, with no listener.
        view = (View) finder.findRequiredView(source, R.id.answer1, "field 'mAnswer1'");
        target.mAnswer1 = (EditText) finder.castView(view, R.id.answer1, "field 'mAnswer1'");
        view = (View) finder.findRequiredView(source, R.id.answer2, "field 'mAnswer2'");
        target.mAnswer2 = (EditText) finder.castView(view, R.id.answer2, "field 'mAnswer2'");
        view = (View) finder.findRequiredView(source, R.id.answer3, "field 'mAnswer3'");
        target.mAnswer3 = (EditText) finder.castView(view, R.id.answer3, "field 'mAnswer3'");
        // The submit button gets a listener but no field, so unbind has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.submit, "method 'onSubmitClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSubmitClick();
            }
        });
    }

    /**
     * Only the fields are cleared; the click listeners set in bind stay attached to their views.
     */
    public void unbind(T target) {
        target.mQuestion1 = null;
        target.mQuestion2 = null;
        target.mQuestion3 = null;
        target.mAnswer1 = null;
        target.mAnswer2 = null;
        target.mAnswer3 = null;
    }
}
