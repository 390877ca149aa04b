/*
 * Shows the posts feed in a ListView whose SimpleAdapter reads a shared list of maps, one per
 * post. Each map holds the display strings plus the Post itself, which getView uses for the
 * avatar, the picture grids, the forwarded box, the links and the relative time. The base class
 * calls loadData. On the first call it shows the cached feed, replacing the list. Each task result
 * is then prepended to the list, and the adapter is notified after every change.
 */
package com.privirex.app.fragment;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.privirex.app.AppPreferences;
import com.privirex.app.PictureViewerActivity;
import com.privirex.app.R;
import com.privirex.app.protocol.news.PicItem;
import com.privirex.app.protocol.news.PicList;
import com.privirex.app.protocol.news.Post;
import com.privirex.app.protocol.news.PostList;
import com.privirex.app.protocol.news.Retweet;
import com.privirex.app.protocol.news.WeiboTask;
import com.privirex.app.util.AppUtils;
import com.privirex.app.util.ExtendedClickableSpan;
import com.privirex.app.util.SimpleAsyncTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The "blog" page of the News tab: the short posts feed from WeiboTask (news/m_weibo), newest
 * first, each with its pictures and the post it forwards. The newer generation's twin of
 * WeiboListFragment; pictures open in PictureViewerActivity.
 */
public class BlogListFragment extends BaseRefreshFragment {
    /**
     * The adapter is built over this posts object, so the list is only ever changed in place
     * (clear, addAll) and never reassigned.
     */
    private SimpleAdapter adapter;
    private List<Map<String, Object>> posts;
    /**
     * Stays true until the first loadData has shown the cached feed.
     */
    private boolean isFirstLoad;

    @Override
    protected int[] getSwipeableChildIds() {
        return new int[]{R.id.weibo_list};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isFirstLoad = true;
        posts = new ArrayList<>();
        // The "post" key is not in the from array; it only carries the Post into getView. The
        // "content" and "retweet" texts bound here are set again there with links.
        adapter = new SimpleAdapter(getActivity(), posts, R.layout.list_item_weibo,
                new String[]{"name", "publish_time", "content", "retweet"},
                new int[]{R.id.name, R.id.publish_time, R.id.content, R.id.retweet}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Map<String, Object> item = (Map<String, Object>) getItem(position);
                Post post = (Post) item.get("post");

                ImageLoader.getInstance().displayImage(post.avatarUrl, (ImageView) view.findViewById(R.id.avatar));
                // showPictures clears the container first and returns on null or no pictures, so a
                // recycled row never keeps another post's images.
                showPictures((LinearLayout) view.findViewById(R.id.content_pics), post.content.pics);

                // The forwarded post's box shows only when there is one.
                String retweet = (String) item.get("retweet");
                View retweetContainer = view.findViewById(R.id.retweet_container);
                // The retweet string exists only when post.content.retweet is non-null, and it
                // always starts with "@", so this branch can read retweet.pics.
                if (!AppUtils.isBlank(retweet)) {
                    retweetContainer.setVisibility(View.VISIBLE);
                    showPictures((LinearLayout) view.findViewById(R.id.retweet_pics), post.content.retweet.pics);
                } else {
                    retweetContainer.setVisibility(View.GONE);
                }

                setLinkedText((TextView) view.findViewById(R.id.content), (String) item.get("content"));
                // When there is no forwarded post, retweet is null and the hidden view gets empty
                // text.
                setLinkedText((TextView) view.findViewById(R.id.retweet), retweet);

                // Recomputed on every draw so the relative time stays current.
                ((TextView) view.findViewById(R.id.publish_time)).setText(AppUtils.formatTimeAgo(post.publishTime));
                return view;
            }
        };

        setMinInterval(60 * 1000);
    }

    /**
     * Web addresses in the text become links that open inside the app.
     */
    private void setLinkedText(TextView textView, String text) {
        // Setting the auto-link mask before setText makes the TextView add a URLSpan for each web
        // address in the text.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setText(text);

        CharSequence content = textView.getText();
        SpannableStringBuilder builder = SpannableStringBuilder.valueOf(content);
        // Each URLSpan is replaced by an ExtendedClickableSpan over the same start and end,
        // keeping its URL.
        URLSpan[] spans = builder.getSpans(0, content.length(), URLSpan.class);
        if (spans != null) {
            for (URLSpan span : spans) {
                int start = builder.getSpanStart(span);
                int end = builder.getSpanEnd(span);
                builder.removeSpan(span);
                builder.setSpan(new ExtendedClickableSpan(getActivity(), span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The mask must be cleared before the second setText; otherwise linkify would run again
        // and put plain URLSpans back over the swapped ones.
        textView.setAutoLinkMask(0);
        textView.setText(builder);
    }

    /**
     * Lays the thumbnails out in rows: two per row for 1, 2 or 4 pictures, else three.
     */
    private void showPictures(LinearLayout container, final PicList pics) {
        container.removeAllViews();
        if (pics == null || pics.size() == 0) {
            return;
        }
        int count = pics.size();
        // The row count rounds up: 4 pictures give 2 per row and (4+1)/2 = 2 rows; 5 give 3 per
        // row and (5+2)/3 = 2 rows, the last with one picture.
        int perLine = (count == 4 || count == 2 || count == 1) ? 2 : 3;
        int lines = (count + perLine - 1) / perLine;
        for (int i = 0; i < lines; i++) {
            LinearLayout line = new LinearLayout(getActivity());
            line.setOrientation(LinearLayout.HORIZONTAL);
            line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            container.addView(line);

            // Every row gets perLine cells, even past count, so cell widths match on every row.
            // Cells past count get no image and no click.
            for (int j = 0; j < perLine; j++) {
                ImageView imageView = new ImageView(getActivity());
                // Zero width with weight 1 splits the row evenly. The 180 height and 5 margins are
                // raw pixels, not dp.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 180);
                layoutParams.weight = 1.0f;
                layoutParams.leftMargin = 5;
                layoutParams.topMargin = 5;
                imageView.setLayoutParams(layoutParams);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                line.addView(imageView);

                // The index is final so the listener can capture it, and it opens the viewer at
                // that picture.
                final int index = i * perLine + j;
                if (index < count) {
                    PicItem pic = pics.get(index);
                    ImageLoader.getInstance().displayImage(pic.thumbnailPic, imageView);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PictureViewerActivity.start(getActivity(), pics.getThumbnails(), pics.getBigPics(), index);
                        }
                    });
                }
            }
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weibo_list, container, false);
        ListView listView = (ListView) v.findViewById(R.id.weibo_list);
        listView.setAdapter(adapter);
        return v;
    }

    @Override
    protected void loadData() {
        // A reload request (the news language changed) wipes the list and the cache once.
        if (AppPreferences.getInstance().isReloadWeiboFlag()) {
            posts.clear();
            adapter.notifyDataSetChanged();
            new WeiboTask().clearCache();
            AppPreferences.getInstance().setReloadWeiboFlag(false);
        }

        WeiboTask task = new WeiboTask();
        task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
            @Override
            public void onTaskFinished(Object result) {
                // The result can arrive after the fragment is detached, when getActivity would be
                // null for the views and spans.
                if (isAdded()) {
                    stopRefreshing();
                    // Only posts newer than the stored since_id come back; they go on top.
                    showPosts((PostList) result, true);
                }
            }
        });

        // The cached feed is shown at once on the first load, before the network result.
        if (isFirstLoad) {
            // The cache may be empty; showPosts ignores null, and false makes the cached feed
            // replace whatever is listed.
            showPosts((PostList) task.getCachedData(), false);
            isFirstLoad = false;
        }

        // The task casts its parameters to String[], so an empty one is passed.
        task.execute(new String[0]);
    }

    /**
     * With isInsert the batch goes on top in its own order, so [C, D] plus a result [A, B] gives
     * [A, B, C, D]; without it the batch replaces the list.
     */
    private void showPosts(PostList postList, boolean isInsert) {
        if (postList == null) {
            return;
        }
        List<Map<String, Object>> added = new ArrayList<>();
        for (int i = 0; i < postList.getCount(); i++) {
            Post post = postList.getPost(i);
            Map<String, Object> item = new HashMap<>();
            item.put("name", post.name);
            // Stored for the base binding, but getView overwrites it with a fresh value on each
            // bind.
            item.put("publish_time", AppUtils.formatTimeAgo(post.publishTime));
            item.put("content", AppUtils.stripHtml(post.content.text));
            Retweet retweet = post.content.retweet;
            if (retweet != null) {
                // The "@" prefix keeps this string non-blank whenever a forwarded post exists, and
                // that is what getView checks.
                item.put("retweet", "@" + retweet.name + " " + AppUtils.stripHtml(retweet.text));
            }
            item.put("post", post);
            added.add(item);
        }
        if (isInsert) {
            posts.addAll(0, added);
        } else {
            posts.clear();
            posts.addAll(added);
        }
        adapter.notifyDataSetChanged();
    }
}
