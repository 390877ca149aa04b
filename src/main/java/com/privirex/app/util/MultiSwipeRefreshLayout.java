package com.privirex.app.util;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Pull-to-refresh layout whose scrolling content may be any of several descendants, named by id
 * with setSwipeableChildren. A pull starts a refresh only when none of the visible ones can still
 * scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private int[] swipeableChildIds = new int[0];

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ids of the scrolling descendants. Ids that are not found are skipped when a pull is checked.
     */
    public void setSwipeableChildren(int... ids) {
        swipeableChildIds = ids;
    }

    @Override
    public boolean canChildScrollUp() {
        // Without ids the layout keeps the default check of its own child.
        if (swipeableChildIds.length == 0) {
            return super.canChildScrollUp();
        }
        for (int id : swipeableChildIds) {
            View child = findViewById(id);
            if (child != null && child.isShown() && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }
}
