/*
 * ListView that sizes itself to its content when it is not given an exact height. It adds up the
 * measured heights of at most 99 rows plus one divider per row, so it can be placed inside another
 * scrolling container. It also listens to its own scroll and touch events, stepping the content by
 * one pixel when there are more than MAX_ITEMS rows and scrollState equals SCROLL_STATE_FLING.
 */
package com.privirex.app.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class NestedListView extends ListView
        implements View.OnTouchListener, AbsListView.OnScrollListener {

    // scrolling items threshold
    private static final int MAX_ITEMS = 99;

    /**
     * Initial value is SCROLL_STATE_IDLE minus one, which equals none of the scroll-state
     * constants.
     */
    private int scrollState = SCROLL_STATE_IDLE - 1;

    public NestedListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // Moves the content by -1 pixel only when all three conditions hold, mirroring the +1 step
        // in onTouch.
        if (getAdapter() != null && getAdapter().getCount() > MAX_ITEMS && scrollState == SCROLL_STATE_FLING) {
            scrollBy(0, -1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling super first fills in the measured width used at the end and the height kept in
        // the EXACTLY branch.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredHeight = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            ListAdapter adapter = getAdapter();
            if (adapter != null && !adapter.isEmpty()) {
                int i = 0;
                // Builds each row without a convertView and measures it with this list's specs.
                // ViewGroup rows get wrap-content AbsListView params before measure. Counting
                // stops after MAX_ITEMS rows.
                for (; i < adapter.getCount() && i < MAX_ITEMS; i++) {
                    View item = adapter.getView(i, null, this);
                    if (item instanceof ViewGroup) {
                        item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                    item.measure(widthMeasureSpec, heightMeasureSpec);
                    measuredHeight += item.getMeasuredHeight();
                }
                // Adds i dividers for i counted rows. Two 50px rows with a 1px divider give 100 +
                // 2 = 102, and a null or empty adapter gives 0.
                measuredHeight += i * getDividerHeight();
            }
            // AT_MOST caps the result at the offered size, for example 102 against 80 yields 80,
            // while UNSPECIFIED keeps the sum.
            if (heightMode == MeasureSpec.AT_MOST && measuredHeight > heightSize) {
                if (measuredHeight > heightSize) {
                    measuredHeight = heightSize;
                }
            }
        }
        else {
            measuredHeight = getMeasuredHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), measuredHeight);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the ListView's normal touch handling run after this check.
        if (getAdapter() != null && getAdapter().getCount() > MAX_ITEMS && scrollState == SCROLL_STATE_FLING) {
            scrollBy(0, 1);
        }
        return false;
    }

}
