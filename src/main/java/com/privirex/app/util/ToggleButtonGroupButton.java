package com.privirex.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.ToggleButton;

/**
 * A button of a ToggleButtonGroup. A click checks it but never unchecks it, as with a radio
 * button, and checking it unchecks the other buttons of its group. It can draw a tip dot over its
 * corner.
 */
public class ToggleButtonGroupButton extends ToggleButton {
    private ViewDimens tipDot;
    private boolean tipOn = false;

    public ToggleButtonGroupButton(Context context) {
        super(context);
        initTip();
    }

    public ToggleButtonGroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTip();
    }

    public ToggleButtonGroupButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTip();
    }

    private void initTip() {
        tipDot = new ViewDimens(getContext());
    }

    @Override
    public void toggle() {
        // Only an unchecked button changes on click; the checked one stays checked.
        if (!isChecked()) {
            super.toggle();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        boolean becomesChecked = checked && !isChecked();
        super.setChecked(checked);
        if (becomesChecked) {
            ToggleButtonGroup group = findGroup();
            if (group != null) {
                group.onButtonChecked(this);
            }
        }
    }

    public void setTipOn(boolean tipOn) {
        this.tipOn = tipOn;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tipOn) {
            AppUtils.drawCircleIndicator(this, canvas, tipDot);
        }
    }

    /**
     * The nearest enclosing group, or null while the button is not attached to one.
     */
    private ToggleButtonGroup findGroup() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof ToggleButtonGroup)) {
            parent = parent.getParent();
        }
        return (ToggleButtonGroup) parent;
    }
}
