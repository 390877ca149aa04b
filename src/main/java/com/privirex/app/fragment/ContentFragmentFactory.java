/*
 * Creates one list fragment per news category on first request and keeps it in a static map, so
 * later requests return that same instance.
 */
package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

import com.privirex.app.util.NewsCategory;

import java.util.HashMap;
import java.util.Map;

public class ContentFragmentFactory {
    private static Map<NewsCategory, Fragment> fragments = new HashMap<>();

    public static Fragment getContentFragment(NewsCategory type) {
        if (!fragments.containsKey(type)) {
            BaseRefreshFragment fragment = null;

            if (type == NewsCategory.BLOG)
                fragment = new BlogListFragment();
            else if (type == NewsCategory.NEWS)
                fragment = new NewsListFragment();

            // Any other category stores null here, and later calls return that null.
            fragments.put(type, fragment);
        }

        return fragments.get(type);
    }
}
