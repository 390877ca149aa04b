/*
 * Caches one page fragment per NewsCategory in a static map, so repeated calls return the same
 * instance.
 */
package com.privirex.app.fragment;

import android.support.v4.app.Fragment;

import com.privirex.app.util.NewsCategory;

import java.util.HashMap;
import java.util.Map;

public class NewsListFragmentFactory {
    private static Map<NewsCategory, Fragment> mInstances = new HashMap<NewsCategory, Fragment>();

    public static Fragment newInstance(NewsCategory category) {
        // BLOG yields a WeiboListFragment and NEWS a NewsListFragment; any other category stores
        // null, and since containsKey is then true, later calls return that null as well.
        if(mInstances.containsKey(category) == false) {
            Fragment frag = null;
            if(category == NewsCategory.BLOG) {
                frag = new WeiboListFragment();
            } else if(category == NewsCategory.NEWS) {
                frag = new NewsListFragment();
            }

            mInstances.put(category, frag);
        }
        return mInstances.get(category);
    }
}
