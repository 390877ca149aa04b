/*
 * ListView that, when its height is not fixed, makes itself as tall as its rows, up to 99 rows
 * plus dividers. This lets it sit inside a scrolling parent with its rows laid out. It is its own
 * scroll and touch listener. Both callbacks shift the content by one pixel, but only when the
 * adapter has more than MAX_ITEMS rows and scrollState equals SCROLL_STATE_FLING.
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

public class ListViewInScrollView extends ListView
        implements View.OnTouchListener, AbsListView.OnScrollListener {

    // scrolling items threshold
    private static final int MAX_ITEMS = 99;

    /**
     * Starts one below SCROLL_STATE_IDLE, a value that matches none of the AbsListView
     * scroll-state constants.
     */
    private int scrollState = SCROLL_STATE_IDLE - 1;

    public ListViewInScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
        setOnTouchListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // Scrolls by -1 pixel, the opposite direction of the +1 step in onTouch, under the same
        // three conditions.
        if (getAdapter() != null && getAdapter().getCount() > MAX_ITEMS && scrollState == SCROLL_STATE_FLING) {
            scrollBy(0, -1);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so getMeasuredWidth, and in the EXACTLY case getMeasuredHeight, hold
        // the ListView's own results.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int measuredHeight = 0;
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY) {
            ListAdapter adapter = getAdapter();
            if (adapter != null && !adapter.isEmpty()) {
                int i = 0;
                // Each row is built fresh, with no convertView, and measured with the list's own
                // specs. Rows that are ViewGroups first get wrap-content AbsListView params so
                // measure has params to work with. Rows beyond MAX_ITEMS are not counted.
                for (; i < adapter.getCount() && i < MAX_ITEMS; i++) {
                    View item = adapter.getView(i, null, this);
                    if (item instanceof ViewGroup) {
                        item.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                    }
                    item.measure(widthMeasureSpec, heightMeasureSpec);
                    measuredHeight += item.getMeasuredHeight();
                }
                // Adds one divider per counted row. For example, three 40px rows with 2px dividers
                // give 120 + 3 * 2 = 126. A null or empty adapter leaves the height at 0.
                measuredHeight += i * getDividerHeight();
            }
            // Under AT_MOST the height is clamped to the offered size, so 126 with a 100px limit
            // becomes 100. Under UNSPECIFIED the full sum is kept.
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
        // Returns false so the ListView still handles the touch itself.
        if (getAdapter() != null && getAdapter().getCount() > MAX_ITEMS && scrollState == SCROLL_STATE_FLING) {
            scrollBy(0, 1);
        }
        return false;
    }

}
