/*
 * Shows the news feed as a list under a header that holds an ad flipper and two totals. loadData
 * starts a statistics task and a brief task. Each brief result replaces newsInfo and its
 * KeywordFilter and is prepended to briefItems as row maps. refresh then rebuilds newsItems, the
 * adapter's backing list, with top, share and hot rows moved to the front. newsItems holds the
 * same map objects as briefItems, so counts written by applyCounts appear after
 * notifyDataSetChanged without a rebuild.
 */
package com.privirex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.PrivirexApplication;
import com.privirex.app.NewsDetailActivity;
import com.privirex.app.R;
import com.privirex.app.customview.SwipeViewFlipper;
import com.privirex.app.protocol.news.KeywordFilter;
import com.privirex.app.protocol.news.NewsBrief;
import com.privirex.app.protocol.news.NewsBriefTask;
import com.privirex.app.protocol.news.NewsItem;
import com.privirex.app.protocol.news.NewsStatisticsList;
import com.privirex.app.protocol.news.NewsStats;
import com.privirex.app.protocol.news.StatisticsTask;
import com.privirex.app.util.AnalyticsTracker;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.SimpleAsyncTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsListFragment extends BaseRefreshFragment {
    private TextView longCountView;
    private TextView shortCountView;
    private SwipeViewFlipper flipper;

    /**
     * Rows shown by newsAdapter, in display order; refresh fills it with references to maps taken
     * from briefItems.
     */
    private List<Map<String, Object>> newsItems;
    /**
     * Every fetched row map, newest fetch first; applyCounts edits these maps and may flag them
     * "removed".
     */
    private List<Map<String, Object>> briefItems;
    private SimpleAdapter newsAdapter;

    private NewsBrief newsInfo;
    /**
     * Rebuilt by setNewsInfo from each non-null brief; refresh, setMarkStyle and the click handler
     * all query it, and rows only exist after updateBriefs has seen a non-null newsInfo.
     */
    private KeywordFilter markStore;

    /**
     * True until the first loadData, which uses it to show cached briefs before the network result
     * arrives.
     */
    private boolean isFirstLoad;

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[]{R.id.news_list};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFirstLoad = true;

        newsItems = new ArrayList<>();
        briefItems = new ArrayList<>();
        // Binds title, pv, update_time and comment_count from each row map into list_item_news;
        // getView then adjusts colour, mark, time and thumbnail.
        newsAdapter = new SimpleAdapter(getActivity(), newsItems, R.layout.list_item_news,
                new String[]{"title", "pv", "update_time", "comment_count"},
                new int[]{R.id.title, R.id.pv, R.id.update_time, R.id.comment_count}) {
            // The checks have a fixed precedence: keyword (top) first, then excluded (share), then
            // included (hot). An id that is both top and excluded shows the share mark, not the
            // top mark; an id matching none gets the blank background and empty text.
            private void setMarkStyle(TextView mark, String id) {
                // Clears any background left on a recycled view, since only the last branch sets
                // one.
                mark.setBackgroundResource(0);
                if (markStore.matchesKeyword(id)) {
                    if (markStore.isExcluded(id)) {
                        mark.setTextColor(PrivirexApplication.getResourceColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_special)));
                        mark.setText("{bk-share-earn}");
                    }
                    else {
                        mark.setTextColor(PrivirexApplication.getResourceColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_top)));
                        mark.setText("{bk-top}");
                    }
                } else if (markStore.isExcluded(id)) {
                    mark.setTextColor(PrivirexApplication.getResourceColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_special)));
                    mark.setText("{bk-share-earn}");
                } else if (markStore.isIncluded(id)) {
                    mark.setTextColor(PrivirexApplication.getResourceColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_hot)));
                    mark.setText("{bk-hot}");
                } else {
                    mark.setBackgroundResource(R.drawable.mark_bg_blank);
                    mark.setText("");
                }
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Calls super first so the mapped text fields are filled before they are adjusted
                // below.
                View v = super.getView(position, convertView, parent);

                Map<String, Object> item = (Map<String, Object>) getItem(position);
                String id = (String) item.get("id");

                TextView title = (TextView)v.findViewById(R.id.title);
                // Both branches set a colour because convertView may still carry the colour of a
                // previous row.
                if (AppPreferences.getInstance().hasReadNewsId(id)) {
                    title.setTextColor(PrivirexApplication.getResourceColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_note)));
                }
                else {
                    title.setTextColor(PrivirexApplication.getResourceColor(AppUtils.resolveAttributeResourceId(getActivity(), R.attr.text_normal)));
                }

                TextView mark = (TextView) v.findViewById(R.id.mark);
                setMarkStyle(mark, id);

                // The time text is recomputed from publishTime on every bind, replacing the string
                // stored by toItem, so a row's relative age stays current when it scrolls back in.
                NewsItem brief = (NewsItem) item.get("brief");
                ((TextView) v.findViewById(R.id.update_time)).setText(AppUtils.formatTimeAgo(brief.publishTime));

                ImageLoader.getInstance().displayImage(brief.thumb, (ImageView) v.findViewById(R.id.thumb));

                return v;
            }
        };

        // 600 * 1000 = 600000 ms, ten minutes.
        setMinInterval(600 * 1000);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_news_list, container, false);
        View header = inflater.inflate(R.layout.list_header_news, null);

        flipper = (SwipeViewFlipper) header.findViewById(R.id.flipper);
        flipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each ad ImageView carries its link as the tag set in updateFlipper; with no ads
                // there is no current view and the click is ignored.
                View current = flipper.getCurrentView();
                if (current == null)
                    return;
                String link = (String) current.getTag();
                AppUtils.openUrlInBrowser(getActivity(), link);
            }
        });

        longCountView = (TextView) header.findViewById(R.id.long_count);
        shortCountView = (TextView) header.findViewById(R.id.short_count);

        ListView newsList = (ListView) v.findViewById(R.id.news_list);
        newsList.addHeaderView(header);
        newsList.setAdapter(newsAdapter);
        newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header view, so list positions are one ahead of newsItems;
                // position 3 opens newsItems.get(2).
                if (position > 0) {
                    NewsItem item = (NewsItem) newsItems.get(position - 1).get("brief");
                    if (item != null) {
                        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                        intent.putExtra("brief", item);
                        // Same excluded test that gives the row its share mark in setMarkStyle.
                        if (markStore.isExcluded(item.id))
                            intent.putExtra("is_share", true);
                        getActivity().startActivity(intent);

                        // Recorded after the detail screen starts; the title takes the read colour
                        // the next time getView binds this row.
                        AppPreferences.getInstance().addReadNewsId(item.id);

                        AnalyticsTracker.sendEvent(AnalyticsTracker.ui, AnalyticsTracker.select, AnalyticsTracker.newsSummary + "_" + item.id);
                    }
                }
            }
        });

        return v;
    }

    /**
     * A null info leaves markStore holding the previous filter, so rows already shown keep their
     * marks.
     */
    private void setNewsInfo(NewsBrief info) {
        newsInfo = info;

        if (newsInfo != null)
            markStore = new KeywordFilter(newsInfo.top, newsInfo.getHotTags(), newsInfo.getShareTags());
    }

    @Override
    public void loadData() {
        // When the flag is set, all rows, the current brief and the brief cache are dropped, and
        // the flag is reset so this happens once per request.
        if (AppPreferences.getInstance().isReloadNewsFlag()) {
            newsInfo = null;
            briefItems.clear();
            newsItems.clear();
            newsAdapter.notifyDataSetChanged();

            new NewsBriefTask().clearCache();

            AppPreferences.getInstance().setReloadNewsFlag(false);
        }

        StatisticsTask statTask = new StatisticsTask();
        statTask.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                if (result != null) {
                    NewsStatisticsList stats = (NewsStatisticsList) result;
                    applyCounts(stats);
                }
            }
        });
        // Runs alongside the brief task; its result only edits rows already in briefItems, so if
        // it finishes before any briefs are loaded there is nothing to update.
        statTask.execute("");

        NewsBriefTask task = new NewsBriefTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                // A null result makes newsInfo null through setNewsInfo, so updateFlipper and
                // updateBriefs then change nothing.
                if (isAdded()) {
                    stopRefreshing();
                    setNewsInfo((NewsBrief)result);
                    updateFlipper();
                    updateBriefs();
                }
            }
        });

        // Use cache to show news on first load
        if (isFirstLoad) {
            // Cached briefs are shown at once; the network result from task.execute below is then
            // prepended above them by updateBriefs.
            setNewsInfo((NewsBrief)task.getCachedData());
            if (newsInfo != null)
                updateBriefs();
            isFirstLoad = false;
        }

        task.execute();
    }

    private void applyCounts(NewsStatisticsList stats) {
        if (isAdded()) {
            // Maps are edited in place and newsItems shares them, so notifyDataSetChanged is
            // enough to show the new counts.
            for (Map m : briefItems) {
                NewsStats s = stats.findById(m.get("id").toString());
                if (s != null) {
                    m.put("long_count", s.longCount);
                    m.put("short_count", s.shortCount);
                    m.put("comment_count", s.commentCount);
                    m.put("pv", s.pv);
                }
                else {  // deleted from server
                    // An id missing from the statistics is flagged only when isNewer holds for it;
                    // the row stays visible until the next refresh, which skips flagged rows.
                    if (stats.isNewer(m.get("id").toString())) {
                        Log.d("***", "news " + m.get("id").toString() + " is removed!");
                        m.put("removed", true);
                    }
                }
            }
            newsAdapter.notifyDataSetChanged();
        }
    }

    private Map<String, Object> toItem(NewsItem brief) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", brief.id);
        // title holds rendered HTML for display, while summary keeps the raw string.
        map.put("title", Html.fromHtml(brief.title));
        map.put("summary", brief.title);
        map.put("long_count", brief.longCount);
        map.put("short_count", brief.shortCount);
        map.put("update_time", AppUtils.formatTimeAgo(brief.publishTime));
        map.put("comment_count", brief.commentCount);
        map.put("pv", brief.pv);
        map.put("brief", brief);

        return map;
    }

    private void refresh() {
        // Builds newsItems as the top row, then share rows, then hot rows, then the rest in
        // briefItems order. Each marked row is inserted at index 0, so share and hot rows come out
        // reversed. Example: A(hot), B(plain), C(hot), D(share), E(top) gives [B], then [C, A, B],
        // then [D, C, A, B], then [E, D, C, A, B].
        List<Integer> shareIndices = new ArrayList<>();
        List<Integer> hotIndices = new ArrayList<>();
        // Only one top row is kept: a later match overwrites the index, and the earlier top row is
        // left out of the list.
        int topIndex = -1;

        newsItems.clear();

        for (int i = 0; i < briefItems.size(); i++) {
            Map<String, Object> item = briefItems.get(i);
            // Rows flagged by applyCounts are left out of the display but stay in briefItems.
            if (item.containsKey("removed") && (boolean) item.get("removed"))
                continue;

            String id = (String) item.get("id");
            if (markStore.matchesKeyword(id))
                topIndex = i;
            else if (markStore.isExcluded(id)) {
                shareIndices.add(i);
            }
            else if (markStore.isIncluded(id)){
                hotIndices.add(i);
            } else {
                newsItems.add(item);
            }
        }

        for (int i = 0; i < hotIndices.size(); i++) {
            newsItems.add(0, briefItems.get(hotIndices.get(i)));
        }

        for (int i = 0; i < shareIndices.size(); i++) {
            newsItems.add(0, briefItems.get(shareIndices.get(i)));
        }

        if (topIndex != -1) {
            newsItems.add(0, briefItems.get(topIndex));
        }
    }

    private void updateFlipper() {
        if (newsInfo != null) {
            // stop and hide simple flipper when no adPeriod found
            if (newsInfo.adPeriod < 0) {
                ViewGroup.LayoutParams lp = flipper.getLayoutParams();
                lp.height = 0;
                flipper.setLayoutParams(lp);

                flipper.stopFlipping();
            } else {
                ViewGroup.LayoutParams lp = flipper.getLayoutParams();
                // On a screen 1080 pixels wide this gives 270.
                lp.height = AppUtils.getScreenSize().x / 4;  // set header height to (width / 4)
                flipper.setLayoutParams(lp);

                // Old ad views are removed first so repeated loads do not stack ads; each view's
                // tag carries its link for the click handler.
                flipper.removeAllViews();
                flipper.setFlipInterval(newsInfo.adPeriod);

                for (int i = 0, count = newsInfo.getAdCount(); i < count; i++) {
                    NewsBrief.Ad ad = newsInfo.getAd(i);

                    ImageView adView = new ImageView(getContext());
                    adView.setTag(ad.link);
                    ImageLoader.getInstance().displayImage(ad.src, adView);
                    flipper.addView(adView);
                }
                // With zero or one ad there is nothing to rotate, so flipping stays off; with no
                // ads the header keeps its height but is empty.
                if (newsInfo.getAdCount() <= 1)
                    flipper.stopFlipping();
                else
                    flipper.startFlipping();
            }

        }
    }

    private void updateBriefs() {
        if (newsInfo != null) {
            if (newsInfo.getNewsCount() > 0) {
                List<Map<String, Object>> added = new ArrayList<>();
                // Rows are built in newsInfo order and prepended as one block, so the newest fetch
                // sits ahead of older rows and keeps its own order; ids already in briefItems are
                // not checked, so repeated news adds its rows again.
                for (int i = 0; i < newsInfo.getNewsCount(); i++) {
                    NewsItem brief = newsInfo.getNews(i);

                    Map<String, Object> map = toItem(brief);

                    added.add(map);
                }

                // The count toast appears only when rows already existed, so the first fill of an
                // empty list is silent.
                if (added.size() > 0 && briefItems.size() > 0 && isAdded())
                    AppUtils.showToast(getActivity(), String.format(getString(R.string.msg_add_x_news), String.valueOf(added.size())), 500);

                briefItems.addAll(0, added);
            }

            longCountView.setText(Integer.toString(newsInfo.longCount));
            shortCountView.setText(Integer.toString(newsInfo.shortCount));

            // refresh runs after the prepend so the new rows take part in the top, share and hot
            // ordering.
            refresh();

            newsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Logs a screen view each time the fragment resumes.
        AnalyticsTracker.sendScreenView(AnalyticsTracker.newsSummary);
    }
}
