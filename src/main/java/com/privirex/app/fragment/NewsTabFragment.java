/*
 * Tab page hosting the news and blog lists as two pages, titled in the same order in which
 * getFragments2 returns them. getInstance keeps one instance in a static field, and the pages come
 * from ContentFragmentFactory, so the same two fragment objects are supplied every time.
 */
package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

import com.privirex.app.R;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.NewsCategory;
import com.privirex.app.util.ViewPagerFragment;

public class NewsTabFragment extends ViewPagerFragment {
    private static NewsTabFragment instance = null;

    public static NewsTabFragment getInstance() {
        if (instance == null) {
            instance = new NewsTabFragment();
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    protected int[] getPageTitleIds() {
        return new int[] { R.string.news_news, R.string.briefs };
    }

    @Override
    protected Fragment[] getFragments2() {
        return new Fragment[] {
                ContentFragmentFactory.getContentFragment(NewsCategory.NEWS),
                ContentFragmentFactory.getContentFragment(NewsCategory.BLOG)
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the logo layout is put back into the toolbar each time the
        // fragment starts.
        AppUtils.replaceViewWithLayout(getActivity().getLayoutInflater(), getActivity(), R.id.toolbar_content, R.layout.toolbar_content_logo);
    }
}
