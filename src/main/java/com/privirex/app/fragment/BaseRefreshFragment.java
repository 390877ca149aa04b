/*
 * Runs a pull-to-refresh screen that subclasses fill with content and data. onCreateView inflates
 * a shared layout, places the subclass's content view inside a MultiSwipeRefreshLayout and wires
 * the swipe gesture to loadData. A Handler runnable re-posts itself after each run so an
 * auto-refresh loop goes from onResume until onPause or onDestroy removes it. startRefreshing
 * shows the indicator, re-registers push with the current user and calls loadData, and the
 * indicator stays on until the subclass turns it off.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privirex.app.AppPreferences;
import com.privirex.app.R;
import com.privirex.app.push.PushManager2;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.CompletionCallback;
import com.privirex.app.util.MultiSwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout;

public abstract class BaseRefreshFragment extends Fragment implements CompletionCallback {
    protected abstract void loadData();

    protected abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    protected abstract int[] getSwipeableChildIds();

    /**
     * Only the non-forced interval is raised to this value; it does not affect the trade interval
     * used when forceRefresh is set.
     */
    public void setMinInterval(int minInterval) {
        this.minInterval = minInterval;
    }

    private int minInterval = 0;
    // forced refresh uses the trade interval; otherwise the interval is never shorter than minInterval
    public int getRefreshInterval() {
        int refreshInterval = forceRefresh ? AppPreferences.getInstance().getTradeRefreshInterval() : AppPreferences.getInstance().getRefreshInterval();
        if (!forceRefresh) {
            // Example: a preference interval of 30000 with minInterval 60000 yields 60000, while
            // 90000 stays 90000.
            refreshInterval = refreshInterval > minInterval ? refreshInterval : minInterval;
        }
        return refreshInterval;
    }
    private boolean forceRefresh = false;



    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
    private Handler handler = new Handler();

    /**
     * Re-posts itself on every run, even when the visibility or preference checks skip the
     * refresh, so the loop keeps going until its callbacks are removed.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if ((AppPreferences.getInstance().isAutoRefresh() || forceRefresh)
                    && isVisible() && getUserVisibleHint() && isAdded()) {
                // Passing true selects the auto-refresh indicator colors, which tells a timed
                // refresh apart from a manual one.
                startRefreshing(true);
            }

            handler.postDelayed(refreshRunnable, getRefreshInterval());
        }
    };

    MultiSwipeRefreshLayout refreshLayout;
    int colorScheme1;
    int colorScheme2;
    int colorScheme3;
    int colorScheme4;
    int autoColorScheme1;
    int autoColorScheme2;
    int autoColorScheme3;
    int autoColorScheme4;

    /**
     * A manual refresh, so it uses the normal color scheme.
     */
    private void refresh() {
        startRefreshing(false);
    }

    protected void startRefreshing(boolean isAutoRefresh) {
        // The isRefreshing guard stops a second loadData while one is still in flight; the
        // subclass must clear the indicator (stopRefreshing or setRefreshing(false)) or no later
        // refresh will start.
        if (refreshLayout != null && !refreshLayout.isRefreshing()) {
            if (isAutoRefresh) {
                refreshLayout.setColorSchemeResources(autoColorScheme1,
                        autoColorScheme2, autoColorScheme3, autoColorScheme4);
            } else {
                refreshLayout.setColorSchemeResources(colorScheme1,
                        colorScheme2, colorScheme3, colorScheme4);
            }

            refreshLayout.setRefreshing(true);

            PushManager2.register(AppPreferences.getInstance().getUserId(), AppUtils.getAnalyticsTags(), getActivity());
            loadData();
        }
    }

    @Override
    public void onComplete() {
        // The callback can arrive after the fragment is detached, when getActivity would be null
        // for the push registration.
        if (isAdded()) {
            refresh();
        }
    }

    public void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Colors are resolved from theme attributes before the layout is inflated, so both refresh
        // paths have resource ids ready. All four auto colors come from the same attribute.
        colorScheme1 = AppUtils.resolveAttributeResourceId(getActivity(), R.attr.refresh_indicator_color_1);
        colorScheme2 = AppUtils.resolveAttributeResourceId(getActivity(), R.attr.refresh_indicator_color_2);
        colorScheme3 = AppUtils.resolveAttributeResourceId(getActivity(), R.attr.refresh_indicator_color_3);
        colorScheme4 = AppUtils.resolveAttributeResourceId(getActivity(), R.attr.refresh_indicator_color_4);
        autoColorScheme1 = AppUtils.resolveAttributeResourceId(getActivity(), R.attr.refresh_indicator_color_auto);
        autoColorScheme2 = AppUtils.resolveAttributeResourceId(getActivity(), R.attr.refresh_indicator_color_auto);
        autoColorScheme3 = AppUtils.resolveAttributeResourceId(getActivity(), R.attr.refresh_indicator_color_auto);
        autoColorScheme4 = AppUtils.resolveAttributeResourceId(getActivity(), R.attr.refresh_indicator_color_auto);


        final View rootView = inflater.inflate(R.layout.fragment_refreshable, container, false);
        refreshLayout = (MultiSwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);

        // When the user swipes, SwipeRefreshLayout turns the indicator on itself, so this path
        // only sets the manual colors and starts the load without the isRefreshing guard.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setColorSchemeResources(colorScheme1, colorScheme2,
                        colorScheme3, colorScheme4);
                PushManager2.register(AppPreferences.getInstance().getUserId(), AppUtils.getAnalyticsTags(), getActivity());
                loadData();
            }
        });

        final View contentView = createContentView(inflater, container, savedInstanceState);

        // A subclass may return null, in which case nothing is added and no swipeable children are
        // registered.
        if (contentView != null) {
            ViewGroup contentContainer = (ViewGroup) rootView.findViewById(R.id.refresh_content);
            contentContainer.addView(contentView);

            refreshLayout.setSwipeableChildren(getSwipeableChildIds());
        }

        return rootView;
    }

    public boolean isRefreshing() {
        // Reports false before onCreateView has set refreshLayout.
        return refreshLayout == null ? false : refreshLayout.isRefreshing();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the runnable here pairs with the post in onResume, so a pause and resume does
        // not leave two loops running.
        handler.removeCallbacks(refreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        handler.postDelayed(refreshRunnable, getRefreshInterval());
        // Only a fragment whose user-visible hint is set refreshes at once on resume; others wait
        // for the timer.
        if (this.getUserVisibleHint()) {
            refresh();
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    protected void setRefreshEnabled(boolean isEnabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(isEnabled);
        }
    }
}
