/*
 * RoundedImageView that can paint a filled circle near its top-right corner. The constructors
 * build the ViewDimens for colour and size, and one anti-aliased Paint that every draw reuses.
 * setTipOn stores the flag and invalidates, and onDraw adds the circle after the image while the
 * flag is on.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ViewDimens;
import com.makeramen.roundedimageview.RoundedImageView;

public class RedDotRoundedImageView extends RoundedImageView {
    private ViewDimens tipDot;
    private boolean tipOn = false;
    private Paint paint;

    public RedDotRoundedImageView(Context context) {
        super(context);
        initTip();
    }

    public RedDotRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTip();
    }

    public RedDotRoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTip();
    }

    private void initTip() {
        tipDot = new ViewDimens(getContext());
        // The Paint is created once here so onDraw does not allocate on every frame.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    /**
     * Starts false. invalidate triggers the onDraw that shows or hides the circle.
     */
    public void setTipOn(boolean tipOn) {
        this.tipOn = tipOn;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tipOn) {
            //make the indicator at the top right corner of this view
            int cx = getWidth() - AppUtils.dpToPx(5);
            // The centre sits dpToPx(5) in from the right edge and dpToPx(5) down from the top. If
            // that is 10px on a 100px-wide view, the centre is (90, 10).
            int cy = AppUtils.dpToPx(5);
            paint.setColor(tipDot.hotTextColor);
            // The radius is tipDot.padding and the fill is tipDot.hotTextColor, drawn after super
            // so the dot stays above the image.
            canvas.drawCircle(cx, cy, tipDot.padding, paint);
        }
    }
}
