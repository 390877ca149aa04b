package com.privirex.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * A ToggleButtonGroupButton with a count written small in its top right corner, such as the
 * number of votes. A count of zero or less shows no mark.
 */
public class ToggleButtonGroupCornerMarkButton extends ToggleButtonGroupButton {
    private int cornerMark = 0;
    private Paint markPaint;

    public ToggleButtonGroupCornerMarkButton(Context context) {
        super(context);
        initMark();
    }

    public ToggleButtonGroupCornerMarkButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMark();
    }

    public ToggleButtonGroupCornerMarkButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMark();
    }

    private void initMark() {
        markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setCornerMark(int cornerMark) {
        this.cornerMark = cornerMark;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cornerMark > 0) {
            // Two thirds of the label size, in the label's current (checked or not) colour.
            markPaint.setTextSize(getTextSize() * 2 / 3);
            markPaint.setColor(getCurrentTextColor());
            float x = getWidth() - getPaddingRight();
            float y = getPaddingTop() - markPaint.ascent();
            canvas.drawText(String.valueOf(cornerMark), x, y, markPaint);
        }
    }
}
