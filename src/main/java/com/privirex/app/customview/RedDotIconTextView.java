/*
 * IconTextView that can overlay a dot indicator. All three constructors create the ViewDimens used
 * for the dot. setTipOn records whether the dot shows and invalidates the view. onDraw then paints
 * the normal text first and adds the dot through AppUtils.drawCircleIndicator only while tipOn is
 * true.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ViewDimens;
import com.joanzapata.iconify.widget.IconTextView;

public class RedDotIconTextView extends IconTextView {
    private ViewDimens tipDot;
    private boolean tipOn = false;

    public RedDotIconTextView(Context context) {
        super(context);
        initTip();
    }

    public RedDotIconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTip();
    }

    public RedDotIconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTip();
    }

    private void initTip() {
        tipDot = new ViewDimens(getContext());
    }

    /**
     * The flag starts false. Calling invalidate makes the next onDraw reflect the new value.
     */
    public void setTipOn(boolean tipOn) {
        this.tipOn = tipOn;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing the icon text before the dot keeps the dot above it.
        super.onDraw(canvas);
        if (tipOn) {
            AppUtils.drawCircleIndicator(this, canvas, tipDot);
        }
    }
}
