/*
 * Base fragment that wraps a subclass's content in a swipe-to-refresh layout and runs a timed
 * refresh loop. A refresh, whether swiped, timed or started on resume, ends in the subclass's
 * onRefresh, and the subclass must call stopRefreshing when it is done so the spinner stops. The
 * loop is posted in onResume and removed in onPause and onDestroy. Each tick refreshes only when
 * auto-refresh is on, either in config or forced, and the fragment is visible to the user.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privirex.app.Config;
import com.privirex.app.R;
import com.privirex.app.util.IRefreshable;
import com.privirex.app.util.Misc;
import com.privirex.app.util.MultiSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;

public abstract class RefreshableFragment extends Fragment implements IRefreshable {
    MultiSwipeRefreshLayout mRefreshLayout;
    /**
     * When set, refreshing ignores the config's auto-refresh switch and uses the trade refresh
     * interval.
     */
    private boolean mIsForceAutoRefresh = false;
    private Handler mHandler = new Handler();
    /**
     * Reposts itself on every tick even when it skips a refresh, so turning auto-refresh on later
     * takes effect without a restart.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if ((Config.getInstance().getAutoRefresh() || mIsForceAutoRefresh) && isVisible() && getUserVisibleHint()) {
                refresh();
            }
            mHandler.postDelayed(mRunnable, getRefreshInterval());
        }
    };
    private int mMinRefreshInterval = 0;

    public void setMinRefreshInterval(int ms) {
        mMinRefreshInterval = ms;
    }

    /**
     * The forced mode uses the trade interval as it is. Otherwise the config interval is raised to
     * the minimum: config 2000 with a minimum of 5000 gives 5000.
     */
    public int getRefreshInterval() {
        int interval;
        if (mIsForceAutoRefresh) {
            interval = Config.getInstance().getTradeRefreshInterval();
        } else {
            interval = Config.getInstance().getRefreshInterval();
            if (interval <= mMinRefreshInterval) {
                interval = mMinRefreshInterval;
            }
        }
        return interval;
    }

    public void setForceAutoRefresh(boolean b) {
        mIsForceAutoRefresh = b;
    }

    /**
     * Skipped while a refresh is already showing, so a timed tick never starts a second
     * overlapping request. A single auto colour marks automatic refreshing, and four colours mark
     * manual refreshing.
     */
    private void doRefresh() {
        if (mRefreshLayout != null && !mRefreshLayout.isRefreshing()) {
            if (Config.getInstance().getAutoRefresh() || mIsForceAutoRefresh) {
                int color = Misc.getThemeResource(getActivity(), R.attr.refresh_indicator_color_auto);
                mRefreshLayout.setColorScheme(color, color, color, color);
            } else {
                int color1 = Misc.getThemeResource(getActivity(), R.attr.refresh_indicator_color_1);
                int color2 = Misc.getThemeResource(getActivity(), R.attr.refresh_indicator_color_2);
                int color3 = Misc.getThemeResource(getActivity(), R.attr.refresh_indicator_color_3);
                int color4 = Misc.getThemeResource(getActivity(), R.attr.refresh_indicator_color_4);
                mRefreshLayout.setColorScheme(color1, color2, color3, color4);
            }
            mRefreshLayout.setRefreshing(true);
            Misc.registerJPush();
            onRefresh();
        }
    }

    @Override
    public void refresh() {
        doRefresh();
    }

    public void stopRefreshing() {
        if (mRefreshLayout != null) {
            mRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_refreshable, container, false);
        mRefreshLayout = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        // The swipe gesture sets the spinner itself, so this path skips the colour setup and goes
        // straight to the subclass.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Misc.registerJPush();
                RefreshableFragment.this.onRefresh();
            }
        });

        View contentView = onCreateContentView(inflater, container, savedInstanceState);
        if (contentView != null) {
            ViewGroup refreshContent = (ViewGroup) rootView.findViewById(R.id.refresh_content);
            refreshContent.addView(contentView);

            // Swipe children are set only when there is content to hold them.
            mRefreshLayout.setSwipeableChildren(getRefreshChildren());
        }

        return rootView;
    }

    public boolean isRefreshing() {
        return mRefreshLayout == null ? false : mRefreshLayout.isRefreshing();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        mHandler.postDelayed(mRunnable, getRefreshInterval());

        // Refreshes at once on resume, but only for the page the user is looking at; the timed
        // loop still runs for the others.
        if (getUserVisibleHint()) {
            doRefresh();
        }
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    protected void setRefreshEnabled(boolean b) {
        if (mRefreshLayout != null) {
            mRefreshLayout.setEnabled(b);
        }
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract void onRefresh();

    protected abstract int[] getRefreshChildren();
}
