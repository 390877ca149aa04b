/*
 * Builds a full-screen, transparent dialog with a title, one text field and two buttons,
 * configured through chainable setters that only store strings and listeners. The stored values
 * are applied to the views once, in onCreate, so each setter must be called before the dialog is
 * first shown; later calls change nothing on screen. Callers read the entered text with
 * getInputText from inside their button listeners, after onCreate has bound the field.
 */
package com.privirex.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;

public class TextInputDialog extends Dialog {

    /**
     * Assigned only in onCreate, so it stays null until the dialog has been created.
     */
    private EditText inputView;
    private String titleText;
    private String hintText;
    private String positiveText;
    private String negativeText;
    private String initialText;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public TextInputDialog(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);

        titleText = context.getString(R.string.input_text);
        hintText = "";
        positiveText = context.getString(R.string.ok);
        negativeText = context.getString(R.string.cancel);
        initialText = "";

        // One shared listener is the default for both buttons and only dismisses. A listener
        // passed to setPositiveButton or setNegativeButton replaces it, so that listener must call
        // dismiss itself if the dialog should close.
        positiveListener = negativeListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };
    }

    public TextInputDialog setTitleRes(int resId) {
        return setTitleText(getContext().getString(resId));
    }

    public TextInputDialog setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    public TextInputDialog setInitialTextRes(int resId) {
        return setInitialText(getContext().getString(resId));
    }

    public TextInputDialog setInitialText(String initialText) {
        this.initialText = initialText;
        return this;
    }

    public TextInputDialog setHintRes(int resId) {
        return setHintText(getContext().getString(resId));
    }

    public TextInputDialog setHintText(String hintText) {
        this.hintText = hintText;
        return this;
    }

    public TextInputDialog setPositiveButtonRes(int resId, View.OnClickListener listener) {
        return setPositiveButton(getContext().getString(resId), listener);
    }

    public TextInputDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public TextInputDialog setNegativeButtonRes(int resId, View.OnClickListener listener) {
        return setNegativeButton(getContext().getString(resId), listener);
    }

    public TextInputDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The window covers the whole screen with a clear background, so the layout's background
        // view fills the screen and can catch outside taps. Adjust-resize shrinks the window above
        // the soft keyboard, and state-visible opens the keyboard when the dialog shows.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        setContentView(R.layout.dialog_text_input);
        findViewById(R.id.background).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                TextInputDialog.this.dismiss();
                return true;
            }
        });
        ((TextView) findViewById(R.id.title)).setText(titleText);

        inputView = (EditText) findViewById(R.id.text);
        inputView.setHint(hintText);

        // An initial text that AppUtils.isBlank rejects leaves the field empty, which keeps the
        // hint visible.
        if (!AppUtils.isBlank(initialText)) {
            inputView.setText(initialText);
        }

        Button positiveButton = (Button) findViewById(R.id.positive);
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(positiveListener);

        Button negativeButton = (Button) findViewById(R.id.negative);
        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(negativeListener);
    }

    /**
     * Throws a NullPointerException if called before onCreate, because inputView is unset until
     * then.
     */
    public String getInputText() {
        return inputView.getText().toString();
    }
}
