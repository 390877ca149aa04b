package com.privirex.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;

/**
 * Field for the six-digit security password. It draws six boxes with a dot for each digit entered
 * instead of the text, and calls the listener once the sixth digit is in.
 */
public class SecurityPasswordEditText extends AppCompatEditText {
    private static final int PASSWORD_LENGTH = 6;

    private OnInputFinishListener onInputFinishListener;
    private Paint borderPaint;
    private Paint dotPaint;

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }

    public SecurityPasswordEditText(Context context) {
        super(context);
        init();
    }

    public SecurityPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SecurityPasswordEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Digits come from the keypad of the screen that holds the field, so the field takes no
        // focus and opens no keyboard.
        setFocusable(false);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PASSWORD_LENGTH)});
        setCursorVisible(false);

        float density = getResources().getDisplayMetrics().density;
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(density);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setStyle(Paint.Style.FILL);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == PASSWORD_LENGTH && onInputFinishListener != null) {
                    onInputFinishListener.onInputFinish(s.toString());
                }
            }
        });
    }

    public void setOnInputFinishListener(OnInputFinishListener listener) {
        this.onInputFinishListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The text itself is never drawn; boxes and dots take its place.
        int color = getCurrentTextColor();
        borderPaint.setColor(color);
        dotPaint.setColor(color);

        float half = borderPaint.getStrokeWidth() / 2;
        float boxWidth = (getWidth() - 2 * half) / PASSWORD_LENGTH;
        float height = getHeight() - 2 * half;
        float dotRadius = Math.min(boxWidth, height) / 8;
        int entered = getText().length();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            float left = half + i * boxWidth;
            canvas.drawRect(new RectF(left, half, left + boxWidth, half + height), borderPaint);
            if (i < entered) {
                canvas.drawCircle(left + boxWidth / 2, half + height / 2, dotRadius, dotPaint);
            }
        }
    }
}
