/*
 * A ViewPagerFragment with two pages, news and briefs: it supplies its layout, the title string
 * ids and page fragments taken from NewsListFragmentFactory's cache, and is itself held as one
 * lazily created instance.
 */
package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

import com.privirex.app.R;
import com.privirex.app.util.NewsCategory;
import com.privirex.app.util.ViewPagerFragment;

public class NewsFragment extends ViewPagerFragment {

    /**
     * Created on the first getInstance call and returned on each later one, so callers share one
     * pager.
     */
    private static NewsFragment mInstance = null;

    public static NewsFragment getInstance() {
        if(mInstance == null) {
            mInstance = new NewsFragment();
        }

        return mInstance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    protected int[] getPageTitleIds() {
        int[] titles = {R.string.news_news, R.string.briefs};
        return titles;
    }

    /**
     * The order must match getPageTitleIds: NEWS goes under news_news and BLOG under briefs. Both
     * factories return cached instances.
     */
    @Override
    protected Fragment[] getFragments2() {
        Fragment[] fragments = {
                NewsListFragmentFactory.newInstance(NewsCategory.NEWS),
                NewsListFragmentFactory.newInstance(NewsCategory.BLOG)
        };

        return fragments;
    }
}
