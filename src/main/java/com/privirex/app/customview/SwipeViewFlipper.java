package com.privirex.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ViewFlipper;

/**
 * ViewFlipper that also flips by hand: a swipe to the left shows the next view and a swipe to the
 * right the previous one. A tap still reaches the click listener.
 */
public class SwipeViewFlipper extends ViewFlipper {
    private GestureDetector gestureDetector;

    public SwipeViewFlipper(Context context) {
        super(context);
        init(context);
    }

    public SwipeViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mainly horizontal flings flip; with fewer than two views there is nothing
                // to flip to.
                if (e1 == null || getChildCount() < 2 || Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                if (e2.getX() < e1.getX()) {
                    showNext();
                } else {
                    showPrevious();
                }
                return true;

            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            // The fling consumed this gesture, so the click that would end it is cancelled.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        // The flipper must see the whole gesture, so the down event is always taken.
        return super.onTouchEvent(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN;
    }
}
