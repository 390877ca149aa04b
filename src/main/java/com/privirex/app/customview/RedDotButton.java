/*
 * Button that can draw a dot indicator on top of its normal content. Each constructor calls
 * initTip to create the ViewDimens the dot is drawn with. setTipOn stores the flag and
 * invalidates, so onDraw repaints: it draws the button first and adds the dot through
 * AppUtils.drawCircleIndicator only while the flag is on.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Button;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ViewDimens;

public class RedDotButton extends Button {
    private ViewDimens tipDot;
    private boolean tipOn = false;

    public RedDotButton(Context context) {
        super(context);
        initTip();
    }

    public RedDotButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTip();
    }

    public RedDotButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTip();
    }

    private void initTip() {
        tipDot = new ViewDimens(getContext());
    }

    /**
     * invalidate schedules a redraw so the change shows without waiting for another layout or
     * state change.
     */
    public void setTipOn(boolean tipOn) {
        this.tipOn = tipOn;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The button draws first so the indicator lands on top of it.
        super.onDraw(canvas);
        if (tipOn) {
            AppUtils.drawCircleIndicator(this, canvas, tipDot);
        }
    }

}
