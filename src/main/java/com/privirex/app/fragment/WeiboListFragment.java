/*
 * Shows a scrolling list of Weibo posts backed by mListItems, a list of maps that a SimpleAdapter
 * renders. onCreate builds the adapter, whose getView adds avatars, picture grids, the retweet
 * block, clickable links and a fresh relative time. onCreateContentView attaches the adapter and
 * fills the list from the task's cached data, and onRefresh fetches new topics and puts them at
 * the top. refreshWeiboList writes the map keys that getView reads back, so any key renamed in one
 * place must be renamed in the other. Every change to mListItems must be followed by
 * notifyDataSetChanged.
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

import com.privirex.app.Config;
import com.privirex.app.PictureViewerActivity;
import com.privirex.app.R;
import com.privirex.app.protocol.news.GetWeiboTask;
import com.privirex.app.protocol.news.WeiboPic;
import com.privirex.app.protocol.news.WeiboPics;
import com.privirex.app.protocol.news.WeiboRetweet;
import com.privirex.app.protocol.news.WeiboTopic;
import com.privirex.app.protocol.news.WeiboTopics;
import com.privirex.app.util.ExtendedClickableSpan;
import com.privirex.app.util.GoogleAnalystics;
import com.privirex.app.util.Misc;
import com.privirex.app.util.SimpleAsyncTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WeiboListFragment extends RefreshableFragment {
	private SimpleAdapter mAdaptor;
	private List<Map<String, Object>> mListItems;
	private boolean mFirstRun;
	
	@Override
	protected int[] getRefreshChildren() {
		// Only the list view is reported as a refreshable child.
		return new int[] { R.id.weibo_list };
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mFirstRun = true;
		super.onCreate(savedInstanceState);
		
		mListItems = new ArrayList<Map<String, Object>>();
		// The adapter binds only the four keys listed here to text views; avatar, content_pics,
		// retweet_pics and topic_obj are also in each map but are applied by hand in getView.
		mAdaptor = new SimpleAdapter(getActivity(),
				mListItems,
				R.layout.list_item_weibo,
				new String[] { "name", "publish_time", "content", "retweet" },
				new int[] { R.id.name,  R.id.publish_time, R.id.content, R.id.retweet }) {
			@SuppressWarnings({ "deprecation" })
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView binds name, publish_time, content and retweet as plain text, and
				// the code below then overwrites content, retweet and publish_time.
				View view = super.getView(position, convertView, parent);
				Map<String, Object> item = (Map<String, Object>) getItem(position);

				String avatarUlr = (String)item.get("avatar");
				ImageLoader.getInstance().displayImage(avatarUlr, (ImageView)view.findViewById(R.id.avatar));

				LinearLayout contentPics = (LinearLayout) view.findViewById(R.id.content_pics);
				WeiboPics weiboPics = (WeiboPics) item.get("content_pics");
				// refreshPictures empties the container first, so a recycled row view does not
				// keep pictures from the post it showed before.
				refreshPictures(contentPics, weiboPics);
				
				//set layout base on retweet
				String retweet = (String) item.get("retweet");
				// Both branches must run on every bind because row views are recycled. With no
				// retweet, the container is shrunk to 0x0 as well as hidden, since INVISIBLE alone
				// would still keep its space.
				if (!Misc.isEmptyOrNull(retweet)) {
					view.findViewById(R.id.retweet_container).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					view.findViewById(R.id.retweet_container).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.retweet_container).setLayoutParams(new LinearLayout.LayoutParams(0, 0));
					view.findViewById(R.id.retweet_container).setVisibility(View.INVISIBLE);
				}
				
				LinearLayout retweetPics = (LinearLayout) view.findViewById(R.id.retweet_pics);
				// This is null for posts without a retweet, and refreshPictures treats that as no
				// pictures.
				WeiboPics weiboPics1 = (WeiboPics) item.get("retweet_pics");
				refreshPictures(retweetPics, weiboPics1);

				setTextViewLinkClickable((TextView) view.findViewById(R.id.content), (String)item.get("content"));
				setTextViewLinkClickable((TextView) view.findViewById(R.id.retweet), (String)item.get("retweet"));
				
				// topic_obj must be present in every item. The time is recomputed here at bind
				// time, so the text tracks the current time rather than the text stored when the
				// list was built.
				WeiboTopic topic = (WeiboTopic) item.get("topic_obj");
				String publishTime = Misc.getTimeDiff(topic.publish_time);
				TextView txPublishTime = (TextView)view.findViewById(R.id.publish_time);
				txPublishTime.setText( publishTime );
				return view;
			}
		};
		setMinRefreshInterval(60000);
	}
	
	/**
	 * Sets the text with web-URL auto-linking on so that URLSpans are created, then replaces each
	 * one with an ExtendedClickableSpan over the same range and URL.
	 */
	private void setTextViewLinkClickable(TextView tvLinked, String textContent) {
        tvLinked.setMovementMethod(LinkMovementMethod.getInstance());
        tvLinked.setAutoLinkMask(Linkify.WEB_URLS);
        tvLinked.setText(textContent);

        CharSequence content = tvLinked.getText();
        SpannableStringBuilder stringBuilder = SpannableStringBuilder.valueOf(content);
        URLSpan[] spans = stringBuilder.getSpans(0, content.length(), URLSpan.class);
        if (spans != null && spans.length > 0) {
            for (URLSpan span : spans) {
                // Start and end are read before removeSpan, because a span that has been removed
                // no longer has a position in the builder.
                int start = stringBuilder.getSpanStart(span);
                int end = stringBuilder.getSpanEnd(span);
                stringBuilder.removeSpan(span);
                stringBuilder.setSpan(new ExtendedClickableSpan(getActivity(), span.getURL()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Auto-linking is switched off before the final setText, so the swapped spans are set as
        // they are and link detection does not run a second time.
        tvLinked.setAutoLinkMask(0);
        tvLinked.setText(stringBuilder);
	}
	
	/**
	 * Lays pictures out in rows of equal-width cells inside container, and makes each filled cell
	 * open the picture viewer.
	 */
	private void refreshPictures(LinearLayout container, final WeiboPics weiboPics) {
		container.removeAllViews();
		// Null or empty picture lists leave the container empty, after the removeAllViews above.
		if (weiboPics!=null && weiboPics.iterator().hasNext()) {
			int picturesCount = weiboPics.size();
			// One, two or four pictures use 2 per row, and any other count uses 3. For example, 4
			// pictures give a 2x2 grid and 5 give 3 per row.
			int picturesPerLine = (picturesCount==4 || picturesCount==2 || picturesCount==1 ? 2 : 3);
			// Ceiling division: 5 pictures at 3 per row gives (5+2)/3 = 2 rows, and 1 picture at 2
			// per row gives 1 row.
			int lineCount = (picturesCount + picturesPerLine - 1) / picturesPerLine;
			for (int i=0; i<lineCount; i++) {
				LinearLayout linearLayout = new LinearLayout(getActivity());
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				container.addView(linearLayout);
				
				// Each row always gets picturesPerLine cells, even past the last picture. With
				// width 0 and weight 1 the cells share the width evenly, so a single picture fills
				// half a row and the spare cells stay blank and cannot be clicked.
				for (int j=0; j<picturesPerLine; j++) {
					ImageView imageView = new ImageView(getActivity());
					// The height of 180 and the margins of 5 are raw pixel values.
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 180);
					layoutParams.weight = 1.0f;
					layoutParams.leftMargin = 5;
					layoutParams.topMargin = 5;
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
					linearLayout.addView(imageView);

					// Maps row and column to a list position. For example, row 1, column 0 at 3
					// per row gives 3. The value is final so the click listener can capture it as
					// the start position.
					final int index = i*picturesPerLine+j;
					if (index < picturesCount) {
						WeiboPic pic = weiboPics.get(index);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(pic.thumbnail_pic, imageView);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								//open the picture viewer at the tapped picture
								PictureViewerActivity.start(getActivity(), weiboPics.getThumbnailPictureList(), weiboPics.getBigPictureList(), index);
							}
						});
					}
				}
			}
		}
	}
	
	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_weibo_list, container, false);
		ListView mListView = (ListView)rootView.findViewById(R.id.weibo_list);
		mListView.setAdapter(mAdaptor);
		// Shows cached posts at once, before any network refresh, by replacing the list contents
		// (isInsert false).
		refreshViewByCachedData();
		return rootView;
	}
	
	private void refreshViewByCachedData() {
		GetWeiboTask task = new GetWeiboTask();
		// This is null when nothing is cached, and the list then stays empty.
		WeiboTopics weiboTopics = task.getCachedData();
		if (weiboTopics != null) {
			refreshWeiboList(weiboTopics, false);
		}
	}

	@Override
	public void onRefresh() {
		//need to reload weibo list
		if (Config.getInstance().getReloadWeiboFlag()) {
			// When the reload flag is set, the list, its cache and the flag are all cleared before
			// fetching, so the fetched topics fill an empty list instead of being added above
			// stale ones.
			mListItems.clear();
			mAdaptor.notifyDataSetChanged();
			GetWeiboTask task = new GetWeiboTask();
			task.clearCache();
			Config.getInstance().saveReloadWeiboFlag(false);
		}
		
		// A new task is used for each refresh. Its result arrives in the listener, is put at the
		// top of the list, and then the refreshing state is ended.
		GetWeiboTask task = new GetWeiboTask();
		task.setOnTaskFinishedListener(new SimpleAsyncTask.OnTaskFinishedListener() {
			@Override
			public void onTaskFinished(Object obj) {
				WeiboTopics topics = (WeiboTopics) obj;
				refreshWeiboList(topics, true);
				// This runs even when topics is null, because refreshWeiboList ignores null, so
				// the refresh indicator is still stopped.
				stopRefreshing();
			}
		});
		task.execute("");
	}
	
	/**
	 * Turns topics into adapter maps. With isInsert true they go in at index 0 in their original
	 * order, and with false they replace the whole list. A null list does nothing, and an empty
	 * list only notifies the adapter.
	 */
	private void refreshWeiboList(WeiboTopics topics, boolean isInsert) {
		if (topics != null) {
			if (topics.size() > 0) {
				List<Map<String, Object>> tmpList = new ArrayList<Map<String, Object>>();
				for (int i=0; i<topics.size(); i++) {
					WeiboTopic topic = topics.get(i);
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("name", topic.name);
					// This text is built once here, and getView later replaces it with a time
					// computed at bind time.
					listItem.put("publish_time", Misc.getTimeDiff(topic.publish_time));
					listItem.put("content", Misc.removeHtmlTags(topic.content.text));
					listItem.put("avatar", topic.avatar_url);
					listItem.put("content_pics", topic.content.pic);
					listItem.put("topic_obj", topic);
					
					WeiboRetweet retweet = topic.content.retweet;
					// With no retweet, both retweet keys are left out, so getView reads null and
					// collapses the retweet block.
					if (retweet != null) {
						// Example: a retweet by "bob" with text "<b>hi</b>" becomes "@bob " plus
						// the text with its HTML tags removed.
						listItem.put("retweet", "@" + topic.content.retweet.name + " " + Misc.removeHtmlTags(topic.content.retweet.text));
						listItem.put("retweet_pics", topic.content.retweet.pic);
					}
					tmpList.add(listItem);
				}
				if (isInsert) {
					mListItems.addAll(0, tmpList);
				} else {
					mListItems.clear();
					mListItems.addAll(tmpList);
				}
			}
			mAdaptor.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
	    super.onResume();
	    // Sends a screen-view event on every resume, not only on first display.
	    GoogleAnalystics.sendScreen(GoogleAnalystics.WEIBO);
	}
}
